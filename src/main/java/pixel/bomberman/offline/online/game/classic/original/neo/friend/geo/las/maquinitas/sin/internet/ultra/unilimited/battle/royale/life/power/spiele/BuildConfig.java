package pixel.bomberman.offline.online.game.classic.original.neo.friend.geo.las.maquinitas.sin.internet.ultra.unilimited.battle.royale.life.power.spiele;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fsg.dt3";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "0.3";
}
