/*
 * Program entry point: loads the INI file, then starts the game through a GameController. Any
 * exception is logged and shown in a dialog, and the process then exits with status 1.
 */
package game;

import game.utils.IniFileParser;
import game.utils.LogHandler;

import java.awt.Component;

import javax.swing.JOptionPane;

import menu.GameController;

public class LabyrinthGame
{

	public static void main(String[] args)
	{
		GameController gameController = new GameController();
		try
		{
			IniFileParser.initializeIniFile(true);
			gameController.startTheGameAlready();
		}
		catch (Exception e)
		{
			LogHandler.notifyException(e);
			// The dialog gets no parent until the controller has a frame wrapper to supply one.
			Component component = null;
			if(gameController.getBaseJFrameWrapper() != null)
			{
				component = gameController.getBaseJFrameWrapper().getMainComponent();
			}
			JOptionPane.showMessageDialog(component, "An unknown error occurred. " +
					"Please restart the application");
			System.exit(1);
		}

	}

}
