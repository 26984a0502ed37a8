package app.collision;

public interface NamedPoint {
  String getName();

  double getX();

  double getY();

}
