package rendering;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import caldeLix.Field;

import navigationView.ViewModel;

import network.CaldeLixMetaData;
import network.VictoryMetaData;

/**
 * Builds the boolean view of the labyrinth, the victory score tables and cached scratch images.
 * All methods are static and share one unsynchronized cache map.
 */
public class ImageRenderer {
	private static final int blackRgb = Color.black.getRGB();
	private static final int whiteRgb = Color.white.getRGB();

	private static HashMap<Integer, BufferedImage> tempBufferedImageMap = new HashMap<Integer, BufferedImage>();

	public static int[] matrixToImage(boolean[][] matrix) {
		int breite = matrix.length;
		int hoehe = matrix[0].length;
		int[] pixelFeld = new int[breite * hoehe];
		// Abbild der Matrix erzeugen
		for (int x = 0; x < breite; x++) {
			for (int y = 0; y < hoehe; y++) {
				// Output is row-major (y * breite + x) while the matrix is indexed [x][y]; true
				// becomes white and false black. All columns must have the length of matrix[0].
				pixelFeld[y * breite + x] = matrix[x][y] ? whiteRgb : blackRgb;
			}
		}
		return pixelFeld;
	}
	
	/**
	 * Returns a width x height matrix (true = white) centred on the player at (posX, posY). A
	 * timeout of 0 hides the countdown; otherwise it is an absolute time in milliseconds.
	 */
	public static boolean[][] getRawImage(CaldeLixMetaData caldeLixMetaData, int width, int height, int posX, int posY, int labyrinthNumber, long timeout) {
		int widthHalf = width/2;
		int heightHalf = height/2;
		
		// ---- display labyrinth area -----
		// we assume this view area as black and than set all fields which are real labyrinth as white
		boolean[][] currentDisplay = new boolean[width][height];
		boolean[][] wayPointMatrix = caldeLixMetaData.getWayPointMatrix();
		for (int x = posX - widthHalf; x < posX + widthHalf; x++) {
			if (x >= 0 && x <= caldeLixMetaData.getWidth() - 1) {
				for (int y = posY - heightHalf; y < posY + heightHalf; y++) {
					if (y >= 0 && y <= caldeLixMetaData.getHeight() - 1) {
						// Maps labyrinth coordinates into the view so that (posX, posY) lands on
						// (widthHalf, heightHalf); cells outside the labyrinth stay false (black).
						// With an odd width the last column is never filled, since the loop stops
						// before posX + widthHalf.
						currentDisplay[x - posX + widthHalf][y - posY + heightHalf] = wayPointMatrix[x][y];
					}
				}
			}
		}
		
		// ---- draw player as circle in the middle of the view area ----
		int scaleFactor = caldeLixMetaData.getScaleFactor();
		int sizeOfOuterCircle = Field.courserOuterSize * scaleFactor;
		int sizeOfInnerCircle = Field.courserInnerSize * scaleFactor;
		for (int xAround = -sizeOfOuterCircle; xAround <= sizeOfOuterCircle; xAround++) {
			for (int yAround = -sizeOfOuterCircle; yAround <= sizeOfOuterCircle; yAround++) {
				if (xAround*xAround + yAround*yAround <= sizeOfOuterCircle*sizeOfOuterCircle) {
					int newX = widthHalf + xAround;
					int newY = heightHalf + yAround;
					// The player circle is written without bounds checks, so the view must be at
					// least 16 * scaleFactor + 1 pixels in each dimension.
					currentDisplay[newX][newY] = true;
				}
			}
		}
		for (int xAround = -sizeOfInnerCircle; xAround <= sizeOfInnerCircle; xAround++) {
			for (int yAround = -sizeOfInnerCircle; yAround <= sizeOfInnerCircle; yAround++) {
				if (xAround*xAround + yAround*yAround <= sizeOfInnerCircle*sizeOfInnerCircle) {
					int newX = widthHalf + xAround;
					int newY = heightHalf + yAround;
					// Runs after the outer circle so the inner disc is cleared again, leaving a
					// white ring of radius 3 to 8 times scaleFactor.
					currentDisplay[newX][newY] = false;
				}
			}
		}
		
		// ----- draw goal -----
		int goalX = caldeLixMetaData.getGoalX();
		int goalY = caldeLixMetaData.getGoalY();
		// only draw goal when it is near in the current view area
		if (Math.abs(goalX - posX) < widthHalf + sizeOfOuterCircle  && Math.abs(goalY - posY) < heightHalf + sizeOfOuterCircle) {
			for (int xAround = -sizeOfOuterCircle; xAround <= sizeOfOuterCircle; xAround++) {
				for (int yAround = -sizeOfOuterCircle; yAround <= sizeOfOuterCircle; yAround++) {
					if (xAround*xAround + yAround*yAround <= sizeOfOuterCircle*sizeOfOuterCircle) {
						int newX = goalX - posX + widthHalf + xAround;
						int newY = goalY - posY + heightHalf + yAround;
						// do not write "after" the array
						if (newX >= 0 && newX <= width -1 && newY >= 0 && newY <= height -1) {
							currentDisplay[newX][newY] = true;
						}
					}
				}
			}
			for (int xAround = -sizeOfInnerCircle; xAround <= sizeOfInnerCircle; xAround++) {
				for (int yAround = -sizeOfInnerCircle; yAround <= sizeOfInnerCircle; yAround++) {
					if (xAround*xAround + yAround*yAround <= sizeOfInnerCircle*sizeOfInnerCircle) {
						int newX = goalX - posX + widthHalf + xAround;
						int newY = goalY - posY + heightHalf + yAround;
						// do not write "after" the array
						if (newX >= 0 && newX <= width -1 && newY >= 0 && newY <= height -1) {
							currentDisplay[newX][newY] = false;
						}
					}
				}
			}
		}
		
		// ---- write players name ----
		if (caldeLixMetaData.getPlayerNameList() != null) {
			// get player name of the current players
			String playerName = caldeLixMetaData.getPlayerNameList().get(labyrinthNumber);
			
			// Text is rasterised into the top left corner and overwrites whatever the labyrinth
			// pass wrote there.
			int textNameHeight = 12 * scaleFactor;
			JLabel jLabel = new JLabel(playerName);
			jLabel.setFont(new Font("Serif", Font.PLAIN, textNameHeight));
			int textNameWidth = (int)jLabel.getPreferredSize().getWidth();
			jLabel.setBounds(0, 0, textNameWidth, textNameHeight);
			BufferedImage bufferedImage = getCachedBufferedImageBySize(textNameWidth, textNameHeight);
			Graphics2D g2D = (Graphics2D)bufferedImage.getGraphics();
			g2D.setColor(Color.GRAY);
			g2D.fillRect(0, 0, textNameWidth, textNameHeight);
			jLabel.paint(g2D);
			for (int x = 0; x < textNameWidth; x++) {
				for (int y = 0; y < textNameHeight; y++) {
					// A pixel counts as ink when its packed ARGB int is below -11000000, i.e.
					// opaque and dark; the gray fill (0xFF808080, about -8355712) stays false, so
					// only the glyphs turn the cell true. The cached image is reused, so the gray
					// fill above must run first to wipe the previous text.
					currentDisplay[x][y] = bufferedImage.getRGB(x, y) < -11000000;
				}
			}
		}
		
		// ---- write timeout ---
		if (timeout != 0) {
			// calculate remaining time in seconds
			int secondsLeft = (int) ((timeout - (new Date().getTime()))/1000);
			
			int textNameHeight = 12 * scaleFactor;
			JLabel jLabel = new JLabel("Time left: " + secondsLeft);
			jLabel.setFont(new Font("Serif", Font.PLAIN, textNameHeight));
			int textNameWidth = (int)jLabel.getPreferredSize().getWidth();
			jLabel.setBounds(0, 0, textNameWidth, textNameHeight);
			BufferedImage bufferedImage = getCachedBufferedImageBySize(textNameWidth, textNameHeight);
			Graphics2D g2D = (Graphics2D)bufferedImage.getGraphics();
			g2D.setColor(Color.GRAY);
			g2D.fillRect(0, 0, textNameWidth, textNameHeight);
			jLabel.paint(g2D);
			for (int x = 0; x < textNameWidth; x++) {
				for (int y = 0; y < textNameHeight; y++) {
					// The timeout text is right-aligned with one column of margin: for width 200
					// and text width 60 the columns run from 139 to 198. The name text at the top
					// left and this one can overlap when the view is narrow.
					currentDisplay[width-textNameWidth-1+x][y] = bufferedImage.getRGB(x, y) < -11000000;
				}
			}
		}
		
		return currentDisplay;
	}
	
	public static Color getColorByPlayerNumber (int playerNumber) {
		switch (playerNumber) {
			case 0:
				return Color.GREEN;
			case 1:
				return Color.YELLOW;
			case 2:
				return Color.CYAN;
			case 3:
				return Color.BLUE;
			case 4:
				return Color.RED;
			case 5:
				return Color.PINK;
			case 6:
				return Color.ORANGE;
			case 7:
				return Color.LIGHT_GRAY;
			case 8:
				return Color.MAGENTA;
			case 9:
				return Color.DARK_GRAY;
			case 10:
				return Color.GRAY;
			default:
				return Color.WHITE;
		}
	}
	
	/**
	 * Text colour that stays readable on getColorByPlayerNumber's background; white backgrounds
	 * (default) get black text.
	 */
	private static Color getColorContrastByPlayerNumber (int playerNumber) {
		switch (playerNumber) {
			case 0:
				return Color.BLACK;
			case 1:
				return Color.BLACK;
			case 2:
				return Color.BLACK;
			case 3:
				return Color.WHITE;
			case 4:
				return Color.WHITE;
			case 5:
				return Color.BLACK;
			case 6:
				return Color.BLACK;
			case 7:
				return Color.BLACK;
			case 8:
				return Color.WHITE;
			case 9:
				return Color.WHITE;
			case 10:
				return Color.WHITE;
			default:
				return Color.BLACK;
		}
	}
	
	public static void renderVictory(JLabel view, VictoryMetaData victoryMetaData, double scaleFactor) {
		int score = victoryMetaData.getScore();
		String[][] scoreTableData = victoryMetaData.getScoreTableMetaData();
		
		// calculate overall score over all rounds
		int overallScore = 0;
		for (String[] scoreTableDatum : scoreTableData) {
			// Column 1 of each score row holds that round's score and must parse as an int,
			// otherwise parsing throws.
			overallScore += Integer.parseInt(scoreTableDatum[1]);
		}
		
		// ---- render text ----
		view.setVerticalTextPosition(JLabel.TOP);
		view.setFont(view.getFont().deriveFont(12f * (float)scaleFactor));
		// show other text in different local multiplayer modes
		if (!victoryMetaData.isBestOfTenMode()) {
			view.setText("Congratulations! You received " + overallScore + " points!");
		} else if (scoreTableData.length > ViewModel.numberOfRounds-1) {
			view.setText("Congratulations! You finished all "+ ViewModel.numberOfRounds +" rounds and got a score of " + overallScore + " points!");
		} else {
			if (scoreTableData.length == 1) {
				view.setText("      Victory! You received " + score + " points this round. Continue with Enter!");
			} else {
				view.setText("Victory! You received " + score + " points this round and " + overallScore + " points in all rounds. Press Enter!");
			}
		}
		
		// check whether we should show treasures - we should only show them if at least 
		// one treasure was collected in at least one round. Otherwise, show shortest distance
		boolean showTreasures = shouldShowTreasures(victoryMetaData);
		
		// reduce the score table to only 5 columns (remove shortest distance when showTreasures is false
		// or remove treasures if showTreasures is true) because we do not want the player to see these 
		// values
		String[][] scoreTableDataFiltered = new String[scoreTableData.length][scoreTableData[0].length-2];
		int counter = 0;
		for (String[] column: scoreTableData) {
			// copy the first five elements ...
			System.arraycopy(column, 0, scoreTableDataFiltered[counter], 0, 5);
			// ... and if showTreasures is true insert the treasures ...
			if (showTreasures) {
				scoreTableDataFiltered[counter][2] = column[6];
			}
			counter++;
		}
		
		// ---- show score table ----
		String[] columnNames;
		if (showTreasures) {
			columnNames = new String[]{"round number", "score", "treasures", "needed distance", "needed time"};
		} else {
			columnNames = new String[]{"round number", "score", "shortest distance", "needed distance", "needed time"};
		}
		
		// draw score table with graphics2D to a normal image icon (because in the JLabel [with icons] it is also
		// possible to render text on the image)
		
		// create score table - normal "100%" data
		int additionalYDistanceForTable = (int) (50 * scaleFactor);
		int rowHight = 16;
		int tableWidth = 500;
		int fontSize = 12;
		int headerHight = 30;
		JTable jTable = new JTable(scoreTableDataFiltered,columnNames);
		jTable.setFont(new Font("Serif",Font.PLAIN,(int)(fontSize * scaleFactor)));
		// Height grows with the row count, e.g. 3 rounds at scale 2 give 16 * 3 * 2 = 96 pixels.
		jTable.setBounds(0,additionalYDistanceForTable,(int)(tableWidth*scaleFactor),(int)(rowHight*scoreTableData.length*scaleFactor));
		jTable.setRowHeight((int)(rowHight*scaleFactor));
		TableColumnModel columnModel = jTable.getColumnModel();
		columnModel.getColumn(0).setWidth((int)(100.0 * scaleFactor));
		columnModel.getColumn(1).setWidth((int)(60.0 * scaleFactor));
		columnModel.getColumn(2).setWidth((int)(120.0 * scaleFactor));
		columnModel.getColumn(3).setWidth((int)(120.0 * scaleFactor));
		columnModel.getColumn(4).setWidth((int)(100.0 * scaleFactor));
		JTableHeader tableHeaderComp = jTable.getTableHeader();
		tableHeaderComp.setFont(new Font("Serif",Font.PLAIN,(int)(fontSize * scaleFactor)));
		tableHeaderComp.setBounds(0,additionalYDistanceForTable,(int)(tableWidth*scaleFactor),(int)(headerHight*scaleFactor));
		
		// draw JTable to an image icon
		// we create an image large enough ...
		int totalWidth = (int)(tableWidth*scaleFactor);
		int totalHeight = tableHeaderComp.getHeight() + jTable.getHeight();
		// The extra additionalYDistanceForTable pixels at the top leave room for the label text
		// drawn over the icon.
		BufferedImage tableImage = new BufferedImage(totalWidth, totalHeight + additionalYDistanceForTable, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2D = (Graphics2D)tableImage.getGraphics();
		g2D.setColor(view.getBackground());
		g2D.fillRect(0, 0, totalWidth, totalHeight + additionalYDistanceForTable);
		// ... draw header ...
		g2D.translate(0, additionalYDistanceForTable);
		tableHeaderComp.paint(g2D);
		// ... and draw table
		g2D.translate(0, tableHeaderComp.getHeight());
		jTable.paint(g2D);

		// set image as jlabel image
		view.setIcon(new ImageIcon(tableImage));
		// Unlike the coloured variant, this relayouts and repaints the parent as well; view must
		// already have a parent or this throws.
		view.getParent().revalidate();
		view.revalidate();
		view.getParent().repaint();
		view.repaint();
	}
	
	private static boolean shouldShowTreasures(VictoryMetaData victoryMetaData) {
		for (String[] records: victoryMetaData.getScoreTableMetaData()) {
			// if treasure was found in one round (that means records has length 7 and records[6] is higher than 0)
			if (records.length > 6 && !records[6].equals("0")) {
				// show treasures and return
				return true;
			}
		}
		// no treasure was found -> show shortest distance and return
		return false;
	}
	
	/**
	 * Falls back to the single-player table when only one entry exists. Player numbers are map
	 * keys; a player without an entry gets no row.
	 */
	public static void renderVictoryColored(JLabel view, HashMap<Integer, VictoryMetaData> victoryMetaDataMap, ArrayList<String> playerNameList, int currentPlayerNumber, double scaleFactor, boolean isHost) {
		VictoryMetaData victoryMetaData = victoryMetaDataMap.get(currentPlayerNumber);
		int numberOfPlayers = victoryMetaDataMap.size();
		if (numberOfPlayers == 1) {
			renderVictory(view, victoryMetaData, scaleFactor);
			return;
		}
		
		// player numbers run up to the highest key, as the map lacks the players that left
		int playerNumberLimit = Collections.max(victoryMetaDataMap.keySet()) + 1;
		// save the positions of the players as well as their overall score in different orders
		// for easier evaluation
		Integer[] playerPositions = new Integer[playerNumberLimit]; 
		Integer[] playerPositionsReverse = new Integer[numberOfPlayers]; 
		Integer[] playerScore = new Integer[playerNumberLimit]; 
		int numberOfRounds = 0;
		for (int i = 0; i < playerNumberLimit; i++) {
			// need to check because players that left the game have no entry in the hashmap
			if (victoryMetaDataMap.containsKey(i)) {
				VictoryMetaData currentVictoryMetaData = victoryMetaDataMap.get(i);
				String[][] scoreTableData = currentVictoryMetaData.getScoreTableMetaData();
				int overallScore = 0;
				int counter = 0;
				for (String[] scoreTableDatum : scoreTableData) {
					overallScore += Integer.parseInt(scoreTableDatum[1]);
					counter++;
					// numberOfRounds ends up as the longest score table among all players, which
					// is the round count of those who finished.
					if (counter > numberOfRounds) {
						numberOfRounds = counter;
					}
				}
				playerScore[i] = overallScore;
			}
		}
		
		// sort the score so we know the correct positions in the table
		HashSet<Integer> alreadySortedPlayers = new HashSet<Integer>();
		for (int i = 0; i < numberOfPlayers; i++) {
			// start below zero so players with a score of 0 are sorted as well
			int bestScore = -1;
			int bestPlayerIndex = 0;
			for (int j = 0; j < playerNumberLimit; j++) {
				if (victoryMetaDataMap.containsKey(j) && playerScore[j] > bestScore && !alreadySortedPlayers.contains(j)) {
					bestScore = playerScore[j];
					bestPlayerIndex = j;
				}
			}
			// playerPositions maps player to table row and playerPositionsReverse maps row to
			// player; the renderer below uses the reverse one to colour each row.
			playerPositions[bestPlayerIndex] = i;
			playerPositionsReverse[i] = bestPlayerIndex;
			alreadySortedPlayers.add(bestPlayerIndex);
		}
		
		// ---- render text ----
		boolean isBestOfTenMode = victoryMetaData.isBestOfTenMode();

		// check whether we should show treasures or not (it depends whether at least one player found
		// at least one treasure)
		boolean isTreasureMode = false;
		for (VictoryMetaData victoryMetaDataFromLoop: victoryMetaDataMap.values()) {
			if (shouldShowTreasures(victoryMetaDataFromLoop)) {
				isTreasureMode = true;
				break;
			}
		}
		
		// during init we look which columns should be displayed
		ArrayList<String> columnList = new ArrayList<>();
		// Shifts the later columns right by one when the "total score" column is present.
		int bestOfTenIndexAddition = 0;
		// always set "player name" and "round score" for first two columns
		columnList.add("player name");
		columnList.add("round score");
		// best of ten mode also include "total score"
		if (isBestOfTenMode) {
			columnList.add("total score");
			bestOfTenIndexAddition = 1;
		}
		// always include "needed time"
		columnList.add("needed time");
		// treasure view mode?
		if (isTreasureMode) {
			columnList.add("treasures");
		}
		
		// Map the scoreTableMetaData from victoryMetaDataMap to the mappedScoreTableData
		String[][] mappedScoreTableData = new String[numberOfPlayers][columnList.size()];
		for (int i = 0; i < playerNumberLimit; i++) {
			// need to check because players that left the game have no entry in the hashmap
			if (victoryMetaDataMap.containsKey(i)) {
				VictoryMetaData currentVictoryMetaData = victoryMetaDataMap.get(i);
				int score = currentVictoryMetaData.getScore();
				String[][] scoreTableData = currentVictoryMetaData.getScoreTableMetaData();
				int playerPosition = playerPositions[i];
				mappedScoreTableData[playerPosition][0] = playerNameList.get(i);
				// best of ten mode also include "total score"
				if (victoryMetaData.isBestOfTenMode()) {
					mappedScoreTableData[playerPosition][2] = "" + playerScore[i]; 
				}
				// we check, if the player has not finished all rounds, we show other values
				if (scoreTableData.length < numberOfRounds) {
					mappedScoreTableData[playerPosition][1] = "-"; 
					mappedScoreTableData[playerPosition][2+bestOfTenIndexAddition] = "-"; 
					if (isTreasureMode) {
						mappedScoreTableData[playerPosition][3+bestOfTenIndexAddition] = "-";
					}
				} else {
					mappedScoreTableData[playerPosition][1] = "" + score; 
					// Column 4 of the last round holds the needed time; column 6 below holds the
					// treasure count.
					mappedScoreTableData[playerPosition][2+bestOfTenIndexAddition] = scoreTableData[scoreTableData.length-1][4]; 
					// treasure view mode?
					if (isTreasureMode) {
						mappedScoreTableData[playerPosition][3+bestOfTenIndexAddition] = scoreTableData[scoreTableData.length-1][6];
					}
				}
			}
		}
		
		
		int score = victoryMetaData.getScore();
		String[][] scoreTableData = victoryMetaData.getScoreTableMetaData();
		
		// overall score over all rounds we get out of the current order
		int overallScore = playerScore[currentPlayerNumber];
		
		// ---- render text ----
		view.setVerticalTextPosition(JLabel.TOP);
		view.setFont(view.getFont().deriveFont(12f * (float)scaleFactor));

		String textAdditionEnter = "Start round " + (numberOfRounds+1) + " with Enter!";
		
		// show other text in different local multiplayer modes
		if (!victoryMetaData.isBestOfTenMode()) {
			view.setText("Congratulations! You received " + overallScore + " points!");
		} else if (scoreTableData.length > ViewModel.numberOfRounds-1) {
			view.setText("Congratulations! You finished all "+ ViewModel.numberOfRounds +" rounds and got a score of " + overallScore + " points!");
		} else {
			if (scoreTableData.length == 1) {
				view.setText("      Victory! You received " + score + " points this round. " + textAdditionEnter);
			} else {
				view.setText("Victory! You received " + score + " points this round and " + overallScore + " points in all rounds. " + textAdditionEnter);
			}
		}
		
		// ---- show score table ----
		String[] columnNames = new String[columnList.size()];
		int counter = 0;
		for (String columnName: columnList) {
			columnNames[counter++] = columnName;
		}
		
		// draw score table with graphics2D to a normal image icon (because in the JLabel [with icons] it is also
		// possible to render text on the image)
		
		// create score table - normal "100%" data
		int additionalYDistanceForTable = (int) (50 * scaleFactor);
		int rowHight = 16;
		int tableWidth = 385;
		int fontSize = 12;
		int headerHight = 30;
		JTable jTable = new JTable(mappedScoreTableData,columnNames) {
			// color each row in the color of its player
		    @Override
		    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		        Component comp = super.prepareRenderer(renderer, row, column);
		        // Each row takes its player's colour, with a black or white text colour chosen for
		        // contrast.
		        int playerNumber = playerPositionsReverse[row];
		        comp.setBackground(getColorByPlayerNumber(playerNumber));
		        comp.setForeground(getColorContrastByPlayerNumber(playerNumber));
		        return comp;
		    }
		};
		TableColumnModel columnModel = jTable.getColumnModel();
		columnModel.getColumn(0).setWidth((int)(220.0 * scaleFactor));
		columnModel.getColumn(1).setWidth((int)(70.0 * scaleFactor));
		if (isBestOfTenMode) {
			columnModel.getColumn(2).setWidth((int)(70.0 * scaleFactor));
			// Each optional column widens the table by 71 before scaling, roughly its 70 width
			// plus one for the grid line.
			tableWidth += 71;
		}
		columnModel.getColumn(2+bestOfTenIndexAddition).setWidth((int)(100.0 * scaleFactor));
		if (isTreasureMode) {
			columnModel.getColumn(3+bestOfTenIndexAddition).setWidth((int)(70.0 * scaleFactor));
			tableWidth += 71;
		}
		jTable.setFont(new Font("Serif",Font.PLAIN,(int)(fontSize * scaleFactor)));
		jTable.setBounds(0,additionalYDistanceForTable,(int)(tableWidth*scaleFactor),(int)(rowHight*mappedScoreTableData.length*scaleFactor));
		jTable.setRowHeight((int)(rowHight*scaleFactor));
		JTableHeader tableHeaderComp = jTable.getTableHeader();
		tableHeaderComp.setFont(new Font("Serif",Font.PLAIN,(int)(fontSize * scaleFactor)));
		tableHeaderComp.setBounds(0,additionalYDistanceForTable,(int)(tableWidth*scaleFactor),(int)(headerHight*scaleFactor));
		
		// draw JTable to an image icon
		// we create an image large enough ...
		int totalWidth = (int)(tableWidth*scaleFactor);
		int totalHeight = tableHeaderComp.getHeight() + jTable.getHeight();
		BufferedImage tableImage = new BufferedImage(totalWidth, totalHeight + additionalYDistanceForTable, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2D = (Graphics2D)tableImage.getGraphics();
		g2D.setColor(view.getBackground());
		g2D.fillRect(0, 0, totalWidth, totalHeight + additionalYDistanceForTable);
		// ... draw header ...
		g2D.translate(0, additionalYDistanceForTable);
		tableHeaderComp.paint(g2D);
		// ... and draw table
		g2D.translate(0, tableHeaderComp.getHeight());
		jTable.paint(g2D);

		// set image as jlabel image
		view.setIcon(new ImageIcon(tableImage));
	}

	/**
	 * Returns the scale factor of the default screen device. It is read via reflection from
	 * sun.awt.CGraphicsDevice, which only exists on OS X; on every other system or on any error
	 * 1 is returned.
	 *
	 * @return the current OS scale factor as integer
	 */
	public static int getOsScaleFactor() {
		// Any failure here, including a missing class on other systems, falls through to the
		// default of 1.
		try {
			// returns the device used as screen, cast to the OS X specific device class
			Object driver = Class.forName("sun.awt.CGraphicsDevice").cast(
					GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice());
			Method getScaleFactor = driver.getClass().getDeclaredMethod("getScaleFactor");
			Object obj = getScaleFactor.invoke(driver);
			if (!(obj instanceof Integer)) {
				// return 1 as fallback -> no scale factor at all -> everything unscaled
				return 1;
			}
			return (Integer) obj;
		} catch (Exception ignored) {}

		// return 1 as fallback -> no scale factor at all -> everything unscaled
		return 1;
	}

	/**
	 * Get buffered image by size (unique by index and index created by width and height) from the map but if it does not exist
	 * yet create a new buffered image with this size and save it to the map for later usage.
	 * @param width	width of the requested buffered image
	 * @param height	height of the requested buffered image
	 * @return buffered image with the requested size
	 */
	private static BufferedImage getCachedBufferedImageBySize(int width, int height) {
		// Key packs both sizes into one int, e.g. 120x24 gives 240120; it is unique only while
		// width stays below 10000. The returned image is shared, so callers overwrite its whole
		// area before reading it.
		int index = width + height * 10000;
		if (tempBufferedImageMap.containsKey(index)) {
			return tempBufferedImageMap.get(index);
		}
		BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		tempBufferedImageMap.put(index, bufferedImage);
		return bufferedImage;
	}

}
