package rendering;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import navigationView.JElementFactory;

/**
 * Renders a string into a boolean pixel matrix indexed [x][y], with true wherever the drawn pixel
 * is not black.
 */
public class TextMatrixCreator {

	// Metadata
	private boolean[][] textMatrix;
	private int width;

	/**
	 * Constructor of TextMatrixCreator
	 * 
	 * @param text
	 *            Text to visualize
	 * @param height
	 *            Height of matrix
	 * @param scaleFactor
	 *            Scale factor of matrix
	 */
	public TextMatrixCreator(String text, int height, int scaleFactor) {
		createTextMatrix(text, height, scaleFactor);
	}

	public boolean[][] getTextMatrix() {
		return this.textMatrix;
	}

	public int getWidth() {
		return this.width;
	}

	/**
	 * Creates textMatrix
	 */
	private void createTextMatrix(String text, int height, int scaleFactor) {
		// This scratch image only serves to obtain font metrics; its width allows 300 *
		// scaleFactor per character.
		BufferedImage image = new BufferedImage(300 * scaleFactor * text.length(), height, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g2D = (Graphics2D) image.getGraphics();
		Font font = new Font("Serif", Font.PLAIN, (int) (height * 0.85));
		g2D.setFont(font);

		// Measured text width plus a 30 * scaleFactor margin on each side. Example: 200 px of text
		// at scale 2 gives 320.
		this.width = g2D.getFontMetrics().stringWidth(text) + 60 * scaleFactor;

		// create a BufferedImage fitting the measured text width
		image = new BufferedImage(this.width, height, BufferedImage.TYPE_BYTE_GRAY);
		g2D = (Graphics2D) image.getGraphics();
		g2D.setFont(font);
		// height / 3 is integer division before the 2.2 factor. Example: height 100 gives 33 * 2.2
		// = 72.6, so the baseline is at 72.
		g2D.drawString(text, 30 * scaleFactor, (int) (height / 3 * 2.2));

		JFrame testFrame = new JFrame();
		JLabel testLabel = new JLabel();
		testFrame.add(testLabel);
		testLabel.setIcon(new ImageIcon(image));
		JElementFactory.makeFullScreen(testFrame, true);

		this.textMatrix = imageToMatrix(image);
	}

	/**
	 * Converts a buffered image into a boolean matrix
	 *
	 * @param image
	 *            BufferedImage to be converted
	 * @return boolean[][] where true means white and false means black
	 */
	private boolean[][] imageToMatrix(BufferedImage image) {
		int width = image.getWidth();
		int height = image.getHeight();

		// get pixel fields
		int[] pixelFeld = new int[width * height];
		try {
			PixelGrabber pixelGrabber = new PixelGrabber(image, 0, 0, width, height, pixelFeld, 0, width);
			pixelGrabber.grabPixels();
		} catch (InterruptedException ie) {
			// If interrupted while grabbing, the whole matrix is null.
			return null;
		}
		// Keep only the low byte; for a grey image that byte equals the grey level.
		for (int i = 0; i < pixelFeld.length; i++)
			pixelFeld[i] &= 0xff;

		boolean bildMatrix[][] = new boolean[width][height];
		// Walks the row-major pixel array. x wraps to 0 and y advances at the end of each row.
		for (int x = 0, y = 0, pixelIndex = 0; pixelIndex < width * height; x++, pixelIndex++) {
			if (x == width) {
				x = 0;
				y++;
			}
			bildMatrix[x][y] = pixelFeld[pixelIndex] > 0;
		}
		return bildMatrix;
	}

}
