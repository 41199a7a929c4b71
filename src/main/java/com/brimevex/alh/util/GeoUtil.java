/*
 * Geographic and planar helpers: haversine distance between two longitude/latitude points, a
 * bounding box around a centre, the centre of several coordinates, and point-in-circle,
 * point-in-rectangle and point-in-polygon tests. Both polygon tests go through one ray-casting
 * routine that classifies a point as inside, outside, on an edge or on a vertex; the rectangle
 * test first turns two corners into a four-vertex polygon. Vector2D carries X as longitude and Y
 * as latitude in the geographic methods, and plain plane coordinates in the shape tests.
 */
package com.brimevex.alh.util;

import java.util.ArrayList;
import java.util.List;

public class GeoUtil {
    /**
     * Earth radius in kilometres; getDistanceOfMeter multiplies the central angle by it, then
     * scales the result to metres.
     */
    private static double EARTH_RADIUS = 6378.137;

    /**
     * 通过圆形搜索范围获取矩形范围
     *
     * @param lng      中心点经度
     * @param lat      中心点纬度
     * @param distance 经纬度范围长度 单为米
     */
    public static double[] getRectangle(double lng, double lat,
                                        long distance) {

        // 纬线周长 = 纬线圈的半径 * 2π
        // 纬线圈的半径 = 纬线圈比例 * 地球半径

        // 纬线周长 = cos(纬度) * 地球半径 * 2π
        // 赤道长度 = 2π * 地球半径

        // 赤道一度长度=赤道长度 / 360度

        float width = 111000;

        // On the equator cos(lat) is 1, so the longitude half-width uses the equator's degree
        // length as it is.
        if (lat != 0) {
            // A degree of longitude shrinks by cos(lat), so the half-width in degrees grows away
            // from the equator; e.g. distance 1000 at lat 60 gives 1000 / (0.5 * 111000) ≈ 0.018
            // degrees each side, against 1000 / 111000 ≈ 0.009 for latitude.
            double lng1 = lng - distance / Math.abs(Math.cos(Math.toRadians(lat)) * width);// 获取最小经度
            double lng2 = lng + distance / Math.abs(Math.cos(Math.toRadians(lat)) * width);// 获取最大经度

            double lat1 = lat - (distance / width);// 获取最小纬度
            double lat2 = lat + (distance / width);// 获取最大纬度

            // The order is min longitude, min latitude, max longitude, max latitude.
            return new double[]{lng1, lat1, lng2, lat2};
        } else {
            double lng1 = lng - distance / width;// 获取最小经度
            double lng2 = lng + distance / width;// 获取最大经度

            double lat1 = lat - (distance / width);// 获取最小纬度
            double lat2 = lat + (distance / width);// 获取最大纬度

            return new double[]{lng1, lat1, lng2, lat2};
        }

    }

    /**
     * 将两个经纬度之间的距离转化为米
     *
     * @param lat1 第一个点的维度
     * @param lng1 第一个点的经度
     * @param lat2 第二个点的纬度
     * @param lng2 第二个点的经度
     * @return 米
     *
     */
    public static double getDistanceOfMeter(double lat1, double lng1, double lat2,
                                            double lng2) {
        // Haversine: a is the latitude difference and b the longitude difference in radians, and s
        // becomes the central angle between the points.
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // s is in kilometres here; times 10000 gives tenths of a metre, Math.round yields a long,
        // and the integer division by 10 truncates to whole metres, e.g. 1.23456 km → 12345.6 →
        // 12346 → 1234.
        s = Math.round(s * 10000) / 10;
        return s;
    }


    /**
     * 根据经度和纬度获取两点之间的距离
     *
     * @param lon1 经度1
     * @param lat1 纬度1
     * @param lon2 经度2
     * @param lat2 纬度2
     * @return 米
     *
     */
    private static double Distance(double lon1, double lat1, double lon2, double lat2) {
        // This is the same haversine as getDistanceOfMeter, but the radius is already in metres
        // and nothing is rounded, so the fraction is kept.
        double R = 6378137; // 地球半径
        double f = lat1 * Math.PI / 180.0;
        double g = lat2 * Math.PI / 180.0;
        double h = f - g;
        double i = (lon1 - lon2) * Math.PI / 180.0;

        double j = 2
                * Math.asin(Math.sqrt(Math.sin(h / 2) * Math.sin(h / 2) + Math.cos(f) * Math.cos(g) * Math.sin(i / 2)
                * Math.sin(i / 2)));
        j = j * R;
        return j;
    }

    /**
     * 转化为弧度(rad)
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 判断点是否在圆内
     *
     * @param cPoint  中心点
     * @param cRadius 半径
     *
     */
    public static boolean 点是否在圆内(Vector2D cPoint, double cRadius, Vector2D point) {
        // This is plain Euclidean distance in the X/Y plane, not great-circle distance, so cRadius
        // must use the coordinates' own units; a point exactly on the circle counts as inside.
        double distance = Math.sqrt(
                Math.pow(Math.abs(point.X - cPoint.X), 2) + Math.pow(Math.abs(point.Y - cPoint.Y), 2));
        return distance <= cRadius;
    }


    public static boolean isInPolygon(Vector2D point, List<Vector2D> polygon) {

        PointPolygonRelation res = CalcPointPolygonRelation(point, polygon);

        // Border and vertex hits both give true, because only OutOfPolygon gives false.
        return res != PointPolygonRelation.OutOfPolygon;

    }


    public static boolean isInRectangle(Vector2D pointA, Vector2D pointB, Vector2D point) {
        // pointA and pointB are opposite corners; the two other corners are added between them so
        // the four vertices walk the perimeter in order, as the edge-by-edge ray casting needs.
        List<Vector2D> polygon = new ArrayList<Vector2D>();
        polygon.add(pointA);
        polygon.add(new Vector2D(pointA.X, pointB.Y));
        polygon.add(pointB);
        polygon.add(new Vector2D(pointB.X, pointA.Y));

        PointPolygonRelation res = CalcPointPolygonRelation(point, polygon);

        return res != PointPolygonRelation.OutOfPolygon;
    }


    /**
     * A ray is cast from (x, y) toward increasing Y, and the edges it crosses are counted; an odd
     * count means inside. E.g. square (0,0),(2,0),(2,2),(0,2) with point (1,1): only the top edge
     * from (2,2) to (0,2) is crossed, so the count is 1 and the result is InPolygon.
     */
    public static PointPolygonRelation CalcPointPolygonRelation(double x, double y,
                                                                List<Vector2D> polygon) {
        // 0.如果给的多边形无效时
        if (polygon.size() < 3) return PointPolygonRelation.OutOfPolygon;

        // 1.如果点在多边形顶点上，认为不是多边形内部点
        Vector2D start = polygon.get(polygon.size() - 2);
        // start and end begin as the last two vertices, so the first pass checks the closing edge
        // from the last vertex back to vertex 0.
        if (start == null) return PointPolygonRelation.OutOfPolygon;

        Vector2D end = polygon.get(polygon.size() - 1);

        PointPolygonRelation ret = PointPolygonRelation.OutOfPolygon;


        int num = 0;
        // Each pass tests the edge from end to point, with start as the vertex before end, then
        // shifts all three along.
        for (int i = 0; i < polygon.size(); i++) {
            Vector2D point = polygon.get(i);
            if (x == start.X && y == start.Y
                    || x == end.X && y == end.Y
                    || x == point.X && y == point.Y)
                return PointPolygonRelation.OnPolygonVertex;
            // 2.跳过与前一点重合的点
            if (end.X != point.X || end.Y != point.Y) {

                // 3.判断点是否在线段的横向范围内
                double maxX = Math.max(end.X, point.X);
                double minX = Math.min(end.X, point.X);

                // The range is inclusive, so an x equal to either endpoint still enters; step 9
                // sorts out those vertex crossings.
                if (!(x > maxX || x < minX)) {

                    // 4.点在线段上方时不计算
                    double maxY = Math.max(end.Y, point.Y);
                    double minY = Math.min(end.Y, point.Y);

                    if (!(y > maxY)) {

                        // 5.判断点是否在垂直线段上(垂直线段需要判断是在边线还是区域内)
                        if (minX == maxX) {
                            // On a vertical edge at this x, strictly between its ends means on the
                            // border; an edge lying wholly above the point adds one to the count.
                            if (y > minY && y < maxY) {
                                return PointPolygonRelation.OnPolygonBorder;
                            } else {
                                if (y < minY) {
                                    ++num;
                                }
                            }
                        } else {
                            // 6.计算射线与线段交点坐标
                            double k = (end.Y - point.Y) / (end.X - point.X);
                            double b = end.Y - end.X * k;
                            double newY = k * x + b;

                            // 7. 判断交点是否在该点的下方(下方的交点不计算)
                            if (!(newY < y)) {

                                // 8.这个交点在边上
                                if (newY == y)
                                    return PointPolygonRelation.OnPolygonBorder;

                                // 9.输出交点个数
                                if (x == maxX || x == minX) {
                                    // 如果是线段端点
                                    if (start.X > end.X && point.X < end.X
                                            || start.X < end.X && point.X > end.X) {
                                        ++num;
                                    }
                                } else
                                    ++num;
                            }
                        }
                    }
                }
            }


            // 10.遍历下一点
            start = end;
            end = point;
        }

        // 11.返回结果
        if ((num % 2) != 0) {
            ret = PointPolygonRelation.InPolygon;
        }

        return ret;
    }

    public static PointPolygonRelation CalcPointPolygonRelation(Vector2D point, List<Vector2D> polygon) {
        return CalcPointPolygonRelation(point.X, point.Y, polygon);
    }

    /**
     * 根据经纬度，获取中心经纬度
     */
    public static Vector2D getCenter(List<Vector2D> plist) {
        // The points are averaged as unit vectors on a sphere rather than as degrees, so
        // longitudes 179 and -179 give 180, not 0.
        double X = 0, Y = 0, Z = 0;

        int total = plist.size();

        for (Vector2D p : plist) {
            double lng = p.X * Math.PI / 180;// 返回以弧度表示的角 Math.PI/180*角度=弧度
            double lat = p.Y * Math.PI / 180;

            double x = Math.cos(lat) * Math.cos(lng);
            double y = Math.cos(lat) * Math.sin(lng);
            double z = Math.sin(lat);

            X += x;
            Y += y;
            Z += z;
        }

        // An empty list makes these 0/0, so both returned coordinates are NaN.
        X /= total;
        Y /= total;
        Z /= total;

        // The mean vector's length does not matter; only its direction gives longitude and
        // latitude.
        double Lng = Math.atan2(Y, X);
        double Hyp = Math.sqrt(X * X + Y * Y);
        double Lat = Math.atan2(Z, Hyp);

        return new Vector2D(Lng * 180 / Math.PI, Lat * 180 / Math.PI);
    }


    /**
     * A mutable coordinate pair with public fields.
     */
    public static class Vector2D {
        public double X;
        public double Y;

        public Vector2D(double x, double y) {
            X = x;
            Y = y;
        }
    }

    /**
     * 点和多边形位置关系
     */
    public enum PointPolygonRelation {
        //点在多边形内
        InPolygon,
        //点在多边形边上
        OnPolygonBorder,
        //点在多边形外面
        OutOfPolygon,
        //点在多边形顶点上
        OnPolygonVertex
    }


}
