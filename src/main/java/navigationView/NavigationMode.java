package navigationView;

public enum NavigationMode {

	/**
	 * In free navigation, all edges in the selected direction that are open are visited.
	 */
	FREE,	

	/**
	 * In guided navigation, only the one edge in the selected direction is visited.
	 */
	GUIDED
}
