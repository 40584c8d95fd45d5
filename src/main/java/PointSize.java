/**
 * Width and height, 18 each, shared by the map point rectangles.
 */
class PointSize {
    static int Wid=18;
    static int Hei=18;
}
