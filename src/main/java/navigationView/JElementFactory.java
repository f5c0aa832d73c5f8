/*
 * Static helpers that build Swing parts with one shared look: light-grey buttons, white label
 * text, dark-grey panels, fixed split panes and maximized frames.
 */
package navigationView;

import java.awt.Color;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class JElementFactory {
	public static JSplitPane createJSplitPane(int orientation) {
		JSplitPane jSplitPane = new JSplitPane(orientation);
		// Disabling the pane stops the user from dragging the divider, and a resize weight of 0.5
		// shares any extra space equally between both sides.
		jSplitPane.setEnabled(false);
		jSplitPane.setDividerSize(4);
		jSplitPane.setResizeWeight(0.5d);
		return jSplitPane;
	}

	public static void makeFullScreen(JFrame jFrame, boolean undecorated) {
		// setUndecorated throws if the frame is already displayable, so call this before the frame
		// is shown; EXIT_ON_CLOSE ends the JVM when the frame closes.
		jFrame.setUndecorated(undecorated);
		jFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
		jFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	public static JButton createButton(String text) {
		JButton jButton=new JButton(text);
		jButton.setBackground(new Color(235, 235, 235));
		return jButton;
	}

	public static JLabel createLabel(String text) {
		JLabel jLabel=new JLabel(text);
		jLabel.setForeground(Color.white);
		return jLabel;
	}

	public static JPanel createPanel() {
		JPanel jPanel=new JPanel();
		jPanel.setBackground(Color.darkGray);
		return jPanel;
	}
}
