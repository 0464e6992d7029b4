/*
 * A modal Swing dialog that shows upgrade progress and implements UpdateCallback, so an upgrade
 * routine can push messages and percentages to it from any thread. createDialog picks the owner
 * window, sizes and centres the dialog relative to screen height, and calls init once to attach an
 * empty root panel. The real layout happens later, when that panel's change listener calls init
 * again with the panel's size. setMessage and finish hand their widget updates to the event
 * dispatch thread, and a successful finish ends the process.
 */
package com.brasavo.carpark.upgrade;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Modal dialog showing the upgrade progress.
 */
public class WaitDialog extends JDialog implements UpdateCallback {

    private static final long serialVersionUID = 3709673421412110519L;

    /**
     * When size is null it scales a 500 by 180 box from a 768-pixel-high reference screen; on a
     * 1080-high screen that gives round(703.125) = 703 by round(253.125) = 253.
     */
    public static WaitDialog createDialog(Component parent, Dimension size) {
        // Passing null makes setLookAndFeel aim for Nimbus before any component is built.
        setLookAndFeel(null);

        Frame rootFrame = JOptionPane.getRootFrame();
        Window window = getWindowForComponent(parent);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        WaitDialog dialog;
        if (size == null) {
            int width = (int) Math.round(screenSize.getHeight() * 500.0 / 768);
            int height = (int) Math.round(screenSize.getHeight() * 180.0 / 768);
            size = new Dimension(width, height);
        }

        String title = "正在升级... ,这可能需要一些时间 !";
        if (window instanceof Frame) {
            dialog = new WaitDialog((Frame) window, title, true);
        } else if (window instanceof Dialog) {
            dialog = new WaitDialog((Dialog) window, title, true);
        } else {
            dialog = new WaitDialog(window, title, true);
        }
        dialog.screenSize = screenSize;

        // The root frame, an unowned dialog or an owner with zero size all fall back to the screen
        // as the area to centre in.
        Dimension windowSize = (window == null || rootFrame == window) ? screenSize : window.getSize();
        if (windowSize == null) {
            windowSize = screenSize;
        }
        if (windowSize.width == 0 && windowSize.height == 0) {
            windowSize = screenSize;
        }
        int x, y;
        if (window == null || rootFrame == window) {
            x = 0;
            y = 0;
        } else {
            Point location = window.getLocation();
            x = location == null ? 0 : location.x;
            y = location == null ? 0 : location.y;
        }

        // center the dialog over the owner window, or over the screen
        dialog.setLocation(x + (windowSize.width - size.width) / 2, y + (windowSize.height - size.height) / 2);
        // The panel does not exist yet at this point, so the override below only sets the dialog
        // itself; init later copies isResizable() into the panel.
        dialog.setResizable(false);
        dialog.setSize(size);

        // With rootPanel still null, this call takes only the creation branch, so the null size is
        // never read.
        dialog.init(null);
        dialog.setMaximumSize(size);
        dialog.setMinimumSize(size);
        // The window close button does nothing, so the dialog can only be closed through the
        // button enabled by finish.
        dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

        return dialog;
    }

    @Override
    public void setResizable(boolean resizable) {
        super.setResizable(resizable);
        if (this.rootPanel != null) {
            this.rootPanel.setResizable(resizable);
        }
    }

    /**
     * Climbs the parent chain until it reaches a Frame or Dialog; reaching the top with neither
     * yields the shared root frame.
     */
    private static Window getWindowForComponent(Component parentComponent) throws HeadlessException {
        if (parentComponent == null)
            return JOptionPane.getRootFrame();
        if (parentComponent instanceof Frame || parentComponent instanceof Dialog)
            return (Window) parentComponent;
        return getWindowForComponent(parentComponent.getParent());
    }

    private WaitDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    private WaitDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    private WaitDialog(Window owner, String title, boolean modal) {
        // A Window owner takes a modality type instead of a flag, so true maps to the default
        // modal type.
        super(owner, title, modal ? DEFAULT_MODALITY_TYPE : Dialog.ModalityType.MODELESS);
    }

    private XYPanel rootPanel;
    private JLabel textLabel;
    private JProgressBar progressbar;
    private JButton closeOrCancelButton;
    /**
     * Set by createDialog before init runs, because every font, height and gap in the layout is
     * scaled from its height.
     */
    private Dimension screenSize;

    /**
     * The first call only creates the root panel; the components are laid out
     * once the panel reports its size.
     */
    private void init(Dimension size) {
        // In the creation branch the panel is only created and added; the listener re-enters init
        // with the panel's new width and height each time they change.
        if (this.rootPanel == null) {
            this.rootPanel = new XYPanel();
            this.rootPanel.setLayout(new XYLayout());
            this.rootPanel.addXywhChangeListener(new XYPanel.XywhChangeListener() {
                @Override
                public void onChange(XYPanel panel, XYConstraints newXywh, XYConstraints oldXywh) {
                    WaitDialog.this.init(new Dimension(newXywh.getWidth(), newXywh.getHeight()));
                }
            });
            this.rootPanel.setBackground(Color.decode("#FFF9ED"));
            this.getContentPane().add(this.rootPanel);
            this.rootPanel.setResizable(this.isResizable());
            this.rootPanel.setFirstRepaint(true);
            return;
        }

        // Fonts are recomputed on every layout, but they are applied only when each component is
        // first created.
        final int font13Size = (int) Math.round(screenSize.getHeight() * 13.0 / 768);
        final int font12Size = (int) Math.round(screenSize.getHeight() * 12.0 / 768);
        String fontName = SwingUtil.getFontFamily("微软雅黑,Microsoft YaHei UI,Microsoft YaHei,宋体");
        Font font13 = new Font(fontName, Font.PLAIN, font13Size);
        Font font12 = new Font(fontName, Font.PLAIN, font12Size);

        // Each component is created on the first layout and removed and re-added on later ones, so
        // that it takes the new XYConstraints.
        if (this.textLabel == null) {
            this.textLabel = new JLabel();
            this.textLabel.setFont(font13);
            this.textLabel.setText("正在升级，请稍后...");
        } else {
            this.rootPanel.remove(this.textLabel);
        }
        final int barHeight = (int) Math.round(screenSize.getHeight() * 22.0 / 768);
        final int buttonHeight = (int) Math.round(screenSize.getHeight() * 25.0 / 768);
        final int textLabelHeight = (int) Math.round(screenSize.getHeight() * 25.0 / 768);
        final int marginGap = (int) Math.round(screenSize.getHeight() * 10.0 / 768);
        final int marginLeftRight = (int) Math.round(screenSize.getHeight() * 10.0 / 768);

        // On a 768-high screen this is 25 + 10 + 25 + 10 + 22 = 92; with a 180-high panel the
        // stack starts at (180 - 92) / 2 = 44.
        final int totalHeight = textLabelHeight + marginGap + buttonHeight + marginGap + barHeight;

        int tempY, tempW, tempX, tempH;

        tempY = (size.height - totalHeight) / 2;

        tempX = marginLeftRight;
        tempW = size.width - 2 * marginLeftRight;
        tempH = textLabelHeight;
        this.rootPanel.add(this.textLabel, new XYConstraints(tempX, tempY, tempW, tempH));
        if (this.progressbar == null) {
            this.progressbar = new JProgressBar();
            this.progressbar.setFont(font12);
            this.progressbar.setOrientation(SwingConstants.HORIZONTAL);
            this.progressbar.setMinimum(0);
            this.progressbar.setMaximum(100);
            this.progressbar.setValue(0);
        } else {
            this.rootPanel.remove(this.progressbar);
        }

        // Continuing that example, the bar is placed at 44 + 25 + 10 = 79 and the button below at
        // 79 + 22 + 10 = 111.
        tempY += (tempH + marginGap);
        this.rootPanel.add(this.progressbar, new XYConstraints(tempX, tempY, tempW, barHeight));

        tempY += (barHeight + marginGap);
        if (this.closeOrCancelButton == null) {
            this.closeOrCancelButton = new JButton();
            this.closeOrCancelButton.setText("关   闭");
            this.closeOrCancelButton.setFont(font12);
            // It stays disabled until finish, so the user cannot end the process partway through
            // the upgrade.
            this.closeOrCancelButton.setEnabled(false);
            this.closeOrCancelButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    WaitDialog.this.dispose();
                    // Closing the dialog always exits the process with status 0, whatever the
                    // upgrade's outcome.
                    System.exit(0);
                }
            });
        } else {
            this.rootPanel.remove(this.closeOrCancelButton);
        }
        // The button is 80 scaled pixels wide and centred; in a 500-wide panel it sits at x = 210.
        tempW = (int) Math.round(screenSize.getHeight() * 80.0 / 768);
        tempX = (size.width - tempW) / 2;
        this.rootPanel.add(this.closeOrCancelButton, new XYConstraints(tempX, tempY, tempW, buttonHeight));
    }

    /**
     * Either argument may be null to leave that widget unchanged; the change is queued on the
     * event dispatch thread, so callers on any thread return at once.
     */
    private void setMessage(String msg, Integer bar) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (progressbar != null && bar != null) {
                    progressbar.setValue(bar);
                }
                if (textLabel != null && msg != null) {
                    textLabel.setText(msg);
                }
            }
        });
    }

    /**
     * The null check on the button skips the update if the panel was never laid out.
     */
    public void finish(boolean success) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (closeOrCancelButton != null) {
                    closeOrCancelButton.setEnabled(true);
                    if (success) {
                        WaitDialog.this.setTitle("升级完成!");
                        // Success forces the bar to 100 whatever the last reported value was.
                        progressbar.setValue(100);
                        textLabel.setText("升级成功!正在退出升级程序...");
                    } else {
                        WaitDialog.this.setTitle("升级失败!");
                    }
                }
            }
        });
        if (success) {
            // The calling thread writes this marker line to standard output before exiting.
            System.out.println("upgrade_success_resart_carpark");
            try {
                // The two-second pause gives the queued success text a chance to appear before the
                // exit.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            System.exit(0);
        }
    }

    private void showDisplay0() {
        ImageIcon imageIcon = new ImageIcon(WaitDialog.class.getResource("upgrade.png"));
        this.setIconImage(imageIcon == null ? null : imageIcon.getImage());
        this.setVisible(true);
    }

    /**
     * Off the event dispatch thread the display is queued rather than run directly, so the caller
     * returns without waiting on the modal setVisible.
     */
    public void showDisplay() {
        if (SwingUtilities.isEventDispatchThread()) {
            showDisplay0();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    showDisplay0();
                }
            });
        }
    }

    @Override
    public void setProcessValue(int value) {
        setMessage(null, value);
    }

    @Override
    public void pushMessage(String message) {
        setMessage(message, null);
    }

    /**
     * Applies the named look and feel; if it is missing or cannot be set, falls back
     * to Nimbus, Windows, Windows Classic or gtk, whichever is installed first.
     */
    public static void setLookAndFeel(String lookAndFeelName) {
        // Blank or whitespace-only names are treated as a request for Nimbus.
        if (lookAndFeelName == null || (lookAndFeelName = lookAndFeelName.trim()).length() == 0) {
            lookAndFeelName = "Nimbus";
        }
        String nimbusClassName = null;
        String windowsClassName = null;
        String windowsClassicClassName = null;
        String gtkClassName = null;
        UIManager.LookAndFeelInfo[] installedLookAndFeels = UIManager.getInstalledLookAndFeels();
        for (int idx = 0; idx < installedLookAndFeels.length; idx++) {
            String v = installedLookAndFeels[idx].getName();
            // An exact name match is applied straight away; if applying it throws, the loop goes
            // on and the fallbacks below are tried.
            if (lookAndFeelName.equals(v)) {
                try {
                    UIManager.setLookAndFeel(installedLookAndFeels[idx].getClassName());
                    return;
                } catch (Exception e) {

                }
            }
            if ("Nimbus".equals(v)) {
                nimbusClassName = installedLookAndFeels[idx].getClassName();
            } else if ("Windows".equals(v)) {
                windowsClassName = installedLookAndFeels[idx].getClassName();
            } else if ("Windows Classic".equals(v)) {
                windowsClassicClassName = installedLookAndFeels[idx].getClassName();
            } else if ("GTK+".equals(v)) {
                gtkClassName = installedLookAndFeels[idx].getClassName();
            }
        }
        // Only the first installed fallback in this order is attempted; if it throws, the current
        // look and feel stays in place.
        if (nimbusClassName != null) {
            try {
                UIManager.setLookAndFeel(nimbusClassName);
            } catch (Exception e) {

            }
        } else if (windowsClassName != null) {
            try {
                UIManager.setLookAndFeel(windowsClassName);
            } catch (Exception e) {

            }
        } else if (windowsClassicClassName != null) {
            try {
                UIManager.setLookAndFeel(windowsClassicClassName);
            } catch (Exception e) {

            }
        } else if (gtkClassName != null) {
            try {
                UIManager.setLookAndFeel(gtkClassName);
            } catch (Exception e) {

            }
        }
    }

}
