/**
 * Holds a point count and a two-dimensional long array, starting at zero and null.
 */
class MapStorage{
	
	int NumberOfPoints = 0;
	long[][] PointsArray = null;
	
	public MapStorage(){
		
	}
}
