package test;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

import caldeLix.Field;
import caldeLix.Point;

/**
 * Zeigt die Wegpunktmatrix eines Feldes mit Start- und Zielpunkt grafisch an
 * 
 *        
 */
public class TestRenderer {

	public static void main(String[] args) {

		/*
		 * Einlesen und Umwandeln des Feldes
		 */
		Field field = new Field(1920, 950, 1, "Garten\nCruising", false, 0);

		/*
		 * Zusammenfuehren der Informationen aus dem Feld
		 */
		boolean[][] matrix = field.getWayPointMatrix();
		Point start = field.getStartPoint();
		Point goal = field.getGoal();

		BufferedImage image = matrixToImage(matrix, start, goal);

		/*
		 * Anzeigen des BufferdImage
		 */
		TestView testView = new TestView();
		testView.show(image);
		testView.setVisible(true);

	}

	/**
	 * Baut aus einer boolean matrix ein grafisches interpretiertes BufferedImage
	 * 
	 * @param matrix
	 * @param start
	 * @param goal
	 * @return
	 */
	private static BufferedImage matrixToImage(boolean[][] matrix, Point start, Point goal) {

		/*
		 * Initialisierung des BufferdImage
		 */
		int breite = matrix.length;
		// Assumes at least one column; an empty matrix throws here.
		int hoehe = matrix[0].length;
		int breiteFenster = breite + 100;
		int hoeheFenster = hoehe + 100;

		// One int per pixel, since TYPE_BYTE_GRAY has a single band.
		int[] pixelFeld = new int[breiteFenster * hoeheFenster];

		/*
		 * Bearbeitung der Matrix
		 */
		int x, y;
		for (x = 0; x < breite; x++) {
			for (y = 0; y < hoehe; y++) {

				// The matrix is indexed [x][y] and drawn with a 50 pixel border; 255 is white for
				// true, 0 black for false.
				pixelFeld[(y + 50) * breiteFenster + x + 50] = (matrix[x][y]) ? 255 : 0;

			}
		}

		/*
		 * Einzeichnen von Start und Zielpunkt
		 */
		Point[] pointArray = { start, goal };
		// Each point gets a white disc of radius 10 with a black core of radius 3. Points closer
		// than 50 pixels to the edge write outside the image or wrap into a neighbouring row.
		for (Point point : pointArray) {
			x = point.getxPosition();
			y = point.getyPosition();

			for (int xAround = -10; xAround <= 10; xAround++) {
				for (int yAround = -10; yAround <= 10; yAround++) {

					// Kreis zeichnen
					if ((xAround * xAround + yAround * yAround) <= 100) {

						int newX = x + xAround;
						int newY = y + yAround;

						// weisen Punkt zu
						pixelFeld[(newY + 50) * breiteFenster + newX + 50] = 255;

					}
				}
			}

			// Must run after the white disc so the black core stays visible on top of it.
			for (int xAround = -3; xAround <= 3; xAround++) {
				for (int yAround = -3; yAround <= 3; yAround++) {

					// Kreis zeichnen
					if ((xAround * xAround + yAround * yAround) <= 9) {

						int newX = x + xAround;
						int newY = y + yAround;

						// schwarzen Punkt zu
						pixelFeld[(newY + 50) * breiteFenster + newX + 50] = 0;

					}
				}
			}
		}

		/*
		 * Generieren des BufferedImage mit Daten aus pixelFeld[]
		 */
		BufferedImage image = new BufferedImage(breiteFenster, hoeheFenster, BufferedImage.TYPE_BYTE_GRAY);
		// getData returns a copy, so the filled raster has to be written back with setData.
		WritableRaster raster = (WritableRaster) image.getData();
		raster.setPixels(0, 0, breiteFenster, hoeheFenster, pixelFeld);
		image.setData(raster);
		return image;
	}

}
