/*
 * Swing frame that shows one image in a label filling its content pane; the constructor builds the
 * fixed-size frame, show sets the image, and the caller must still make it visible.
 */
package test;

import java.awt.GridLayout;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class TestView extends JFrame{

	private JLabel imageLabel;
	
	public TestView(){
		
		initComponent();
	}
	
	/**
	 * Initialisiert die benoetigten Component
	 */
	private void initComponent(){
		
		this.imageLabel = new JLabel();
		
		this.getContentPane().setLayout(new GridLayout(1, 0));

		this.getContentPane().add(this.imageLabel);
		
		this.pack();
		// Called after pack, so this fixed size replaces the packed one.
		this.setSize(1920, 1080);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
	}
	
	/**
	 * Zeigt das uebergebene BufferdImage an
	 */
	public void show(BufferedImage image){
		
		imageLabel.setIcon(new ImageIcon(image));
	}
}
