/*
 * Describes each launchable game as a record of final branding, status and download fields plus
 * optional settings, and holds a fixed registry of them. Each entry is built by the private
 * constructor, then chained through private fluent setters that fill the optional fields its kind
 * needs: install paths, jar arguments, executable arguments, the UDP status flag or the cache
 * flag. Fields an entry does not use stay null or false, apart from javaMin, which defaults to 11.
 * ALL gathers the entries for code that iterates them.
 */
package rupture.launcher;

import java.awt.Color;

/**
 * Everything the launcher knows about one game: branding, what to query for
 * status, and how to get the client onto the machine.
 */
public final class GameDef {
  /**
   * Selects how the client is delivered; each registry entry fills the fields matching its kind,
   * e.g. every ZIP entry sets zipUrl and every SCRIPT entry sets scriptUrl.
   */
  public enum Kind { JAR, WOW, MANIFEST, ZIP, SCRIPT }

  /**
   * Art builds resource paths from this, so it must match the banner and icon file names.
   */
  public final String id;
  public final String title;
  public final String tagline;
  public final String[] description;   // short paragraphs / bullets
  public final Kind kind;

  // ---- status query -------------------------------------------------
  public final String statusHost;
  public final int statusPort;
  /**
   * Not final because udpStatus() sets it after construction; only the shaft and cs entries do.
   */
  public boolean statusUdp;   // true => status is queried over UDP

  // ---- client delivery (JAR) ----------------------------------------
  public final String jarUrl;
  /**
   * Null for every entry except pvp and bg, the only two passed one.
   */
  public final String javConfigUrl;     // game's jav_config

  // ---- misc -----------------------------------------------------------
  public final String websiteUrl;
  public final Color accentA;
  public final Color accentB;
  public final String[] fallbackNews;   // "date|text"

  // ---- install fields -------------------------------------------------
  public String patchBase;              // MANIFEST: patch server root
  public String zipUrl;                 // ZIP: client zip
  public String scriptUrl;              // SCRIPT: file to download and run
  public String exeRel;                 // executable relative to the install folder
  public String installDir;             // install subfolder

  // ---- JAR fields -------------------------------------------------------
  public int javaMin = 11;              // minimum Java feature version
  /** Arguments passed to the client jar. */
  public String[] jarArgs;
  /** Arguments passed to the game executable. */
  public String[] exeArgs;
  /** Fetch the OSRS game cache before launch. */
  public boolean osrsCache;

  // ---- authoring (fluent) ----------------------------------------------
  private GameDef udpStatus() { statusUdp = true; return this; }
  /**
   * These setters return this so they chain onto the constructor call inside a static initializer;
   * being private, only the registry below uses them.
   */
  private GameDef osrsCache() { osrsCache = true; return this; }
  /**
   * Stores the varargs array itself as jarArgs; calling with no arguments leaves an empty array
   * rather than null.
   */
  private GameDef withJar(int javaMin, String... jarArgs) { this.javaMin = javaMin; this.jarArgs = jarArgs; return this; }
  private GameDef withExeArgs(String... exeArgs) { this.exeArgs = exeArgs; return this; }
  /**
   * Velmora, for example, passes only patchBase, exeRel and installDir, leaving zipUrl and
   * scriptUrl null.
   */
  private GameDef withInstall(String patchBase, String zipUrl, String scriptUrl, String exeRel, String installDir) {
    this.patchBase = patchBase; this.zipUrl = zipUrl; this.scriptUrl = scriptUrl;
    this.exeRel = exeRel; this.installDir = installDir; return this;
  }


  /**
   * Private, so the registry constants are the only instances; it fills the final fields and
   * leaves the optional ones at their defaults for the fluent setters.
   */
  private GameDef(String id, String title, String tagline, String[] description, Kind kind,
      String statusHost, int statusPort, String jarUrl, String javConfigUrl, String websiteUrl,
      Color accentA, Color accentB, String[] fallbackNews) {
    this.id = id; this.title = title; this.tagline = tagline; this.description = description;
    this.kind = kind; this.statusHost = statusHost; this.statusPort = statusPort;
    this.jarUrl = jarUrl; this.javConfigUrl = javConfigUrl; this.websiteUrl = websiteUrl;
    this.accentA = accentA; this.accentB = accentB; this.fallbackNews = fallbackNews;
  }

  // ======================================================================
  //  registry
  // ======================================================================

  /** All servers share one host. */
  public static final String HOST = "203.0.113.20";

  /**
   * Like bg, a JAR entry with a jav_config URL and osrsCache set, keeping the default javaMin of
   * 11 and null jarArgs.
   */
  public static final GameDef PVP = new GameDef(
      "pvp", "RUPTURE", "The flagship server.",
      new String[]{
          "The main Rupture world: full skills, bosses and raids, a real economy",
          "and a ladder worth climbing. Windows, Mac, Linux and Android."},
      Kind.JAR,
      HOST, 43594,
      "https://portal.example/download/Rupture.jar",
      "https://portal.example/runelite/jav_config_live.ws",
      "https://portal.example",
      Theme.VIOLET, Theme.MAGENTA,
      new String[]{"2026-09-19|Rupture is the flagship world — desktop, Mac, Linux and Android.",
          "2026-07-17|Rank crowns redrawn — glowing two-tone icons for every staff rank.",
          "2026-07-04|All item + boss stats rebased to OSRS-canonical values."}
  ).osrsCache();


  /**
   * Its download, config and website URLs point at a port on the shared host, while its status
   * query uses 43595.
   */
  public static final GameDef BG = new GameDef(
      "bg", "RUPTURE BATTLEGROUNDS", "Three lanes. One Nexus.",
      new String[]{
          "Pick one of five champions, push lanes with your minions, take Dragon and",
          "Baron, crack the towers and destroy the enemy Nexus. Q/W/E/R abilities."},
      Kind.JAR,
      HOST, 43595,
      "http://203.0.113.20:8082/download/RuptureBG.jar",
      "http://203.0.113.20:8082/runelite/jav_config_bg.ws",
      "http://203.0.113.20:8082",
      Theme.VIOLET, Theme.CYAN,
      new String[]{"2026-09-19|Areos Battlegrounds is now Rupture Battlegrounds — new client, same accounts.",
          "2026-07-22|Android client released — on-screen ability bar included.",
          "2026-07-18|The Rift got a visual pass: stone lanes, torches, dense forest."}
  ).osrsCache();

  /**
   * The only WOW entry: no jar, config or install fields, so everything beyond branding and status
   * stays null.
   */
  public static final GameDef WOW = new GameDef(
      "wow", "RUPTURE WOW", "Wrath of the Lich King · 3.3.5a",
      new String[]{
          "A fresh Wrath realm on dedicated hardware. Bring your own 3.3.5a client,",
          "point it at Rupture and play — the launcher sets your realmlist for you."},
      Kind.WOW,
      HOST, 3724, null, null,
      "https://realm.example",
      Theme.FROST, Theme.FROST_DEEP,
      new String[]{"2026-09-19|Areos WoW is now Rupture WoW — same realm, same characters.",
          "2026-07-19|Realm online — Wrath 3.3.5a at 100× XP, Ascension to 120.",
          "2026-07-19|Set Game Folder in the launcher and hit Play."}
  );

  /**
   * The only MANIFEST entry; it gets a patch server root instead of a zip or script URL.
   */
  public static final GameDef VELMORA = new GameDef(
      "velmora", "VELMORA", "Voxel RPG · seven classes",
      new String[]{
          "Every weapon trains a class. Take a path at class level 40, awaken at 80,",
          "then earn your way into the Abyss. Bank, trainers and PvP everywhere."},
      Kind.MANIFEST,
      HOST, 14004, null, null,
      "https://games.example/velmora",
      Theme.CYAN, Theme.VIOLET,
      new String[]{"2026-08-14|The Abyss is open — level 80 classes only.",
          "2026-08-14|Banks added: 500 slots, sorting, a banker in every town.",
          "2026-08-14|Seven classes live; every weapon now trains one."}
  ).withInstall("https://games.example/velmora/patch", null, null, "Velmora.exe", "Velmora");

  /**
   * udpStatus() sets statusUdp, so its port 30000 status query is flagged for UDP.
   */
  public static final GameDef SHAFT = new GameDef(
      "shaft", "THE SHAFT", "Survival RPG · dig too deep",
      new String[]{
          "Levelled zones, rarity loot, boss dungeons and a world that gets harder",
          "the further you walk and the deeper you fall."},
      Kind.ZIP,
      HOST, 30000, null, null,
      "https://games.example/shaft/",
      Theme.MAGENTA, Theme.VIOLET,
      new String[]{"2026-08-13|1.2.0 'The Long Watch' — homesteads, raids, an economy, endgame.",
          "2026-08-10|First public release."}
  ).withInstall(null, "https://games.example/shaft/TheShaft-Client-win64-v1.11.zip", null, "luanti.exe", "TheShaft").udpStatus();

  public static final GameDef GUNZ = new GameDef(
      "gunz", "RUPTURE GUNZ", "GunZ: The Duel · fast PvP",
      new String[]{
          "Fast third-person swordplay and gunplay. Wall-run, dash, k-style to your",
          "heart's content."},
      Kind.ZIP,
      HOST, 6000, null, null,
      "https://games.example/gunz/",
      Theme.CYAN, Theme.SILVER,
      new String[]{"2026-08-09|Server online — test client available."}
  ).withInstall(null, "https://games.example/gunz/RuptureGunZ-Client.zip", null, "Gunz.exe", "AreosGunZ");

  /**
   * A SCRIPT entry with exeRel null, since the downloaded script is what gets run.
   */
  public static final GameDef D2 = new GameDef(
      "d2", "DIABLO II", "Classic D2 · Battle.net",
      new String[]{
          "Bring your own Diablo II install. The connector points it at Rupture and",
          "launches it — open characters, classic ladder feel."},
      Kind.SCRIPT,
      HOST, 6112, null, null,
      "https://games.example/d2/",
      Theme.BAD, Theme.EMBER,
      new String[]{"2026-08-11|Battle.net gateway online on 6112."}
  ).withInstall(null, null, "https://games.example/d2/Connect-Rupture-D2.bat", null, "AreosD2");

  /**
   * The only entry chained through withJar: javaMin becomes 17 and jarArgs holds the single shared
   * host string; it has no jav_config URL and leaves osrsCache unset.
   */
  public static final GameDef WASTELAND = new GameDef(
      "wasteland", "WASTELAND", "RuneScape 727 · a harder world",
      new String[]{
          "The 727 era, rebuilt and rebranded. Full skills, bosses and a world map",
          "carved by hand. One login, no tutorial — just walk out and survive."},
      Kind.JAR,
      HOST, 43596, "http://203.0.113.20:8080/download/Wasteland.jar", null,
      "https://games.example/wasteland.html",
      Theme.RUST, Theme.OCHRE,
      new String[]{"2026-09-01|Android client is out — the whole world, on a phone.",
          "2026-08-31|EdgeScape is now Wasteland: new name, new look.",
          "2026-08-31|Server live on 43596 — accounts are made on first login."}
  ).withJar(17, "203.0.113.20");

  /**
   * The connect argument joins HOST with the same port as statusPort, giving HOST:27015; changing
   * the port means editing both places.
   */
  public static final GameDef CS = new GameDef(
      "cs", "RUPTURE CS", "Counter-Strike 1.6 · PC and mobile",
      new String[]{
          "Classic 1.6 on ReHLDS, with bots filling every empty slot so the server",
          "is never dead. Phone players are in the same lobby as everyone else."},
      Kind.ZIP,
      HOST, 27015, null, null,
      "https://games.example/cs/",
      Theme.OCHRE, Theme.GUNMETAL,
      new String[]{"2026-08-23|Bots added — the server always has a game running.",
          "2026-08-22|Online: one-click client, no Steam copy needed."}
  ).withInstall(null, "https://games.example/cs/RuptureCS.zip", null, "xash3d.exe", "AreosCS")
      .withExeArgs("-game", "cstrike", "+connect", HOST + ":27015").udpStatus();

  /**
   * Shares port 6112 with d2, so both status queries hit the same endpoint on the shared host.
   */
  public static final GameDef SC = new GameDef(
      "sc", "RUPTURE SC", "StarCraft: Brood War · 1.16.1",
      new String[]{
          "Bring your own Brood War 1.16.1. The launcher points its Battle.net at",
          "Rupture and starts it — melee, UMS and custom maps, the way it was."},
      Kind.ZIP,
      HOST, 6112, null, null,
      "https://games.example/sc/",
      Theme.PLASMA, Theme.VOID_BLUE,
      new String[]{"2026-08-30|Brood War is online, sharing the Diablo II Battle.net.",
          "2026-08-30|Custom maps transfer in the lobby, same as always."}
  ).withInstall(null, "https://games.example/sc/RuptureSC.zip", null, "RuptureSC.exe", "AreosSC");

  /**
   * Here scriptUrl names an executable rather than a batch file, yet it is still a SCRIPT entry
   * with exeRel null.
   */
  public static final GameDef RP = new GameDef(
      "rp", "RUPTURE RP", "GTA V roleplay · QBCore",
      new String[]{
          "A serious QBCore roleplay city. Jobs, businesses, crime and consequences,",
          "with no whitelist — bring your own GTA V and FiveM client."},
      Kind.SCRIPT,
      HOST, 30120, null, null,
      "https://games.example/rp/",
      Theme.CYAN, Theme.PLASMA,
      new String[]{"2026-09-19|Rupture RP is in the launcher — 48 slots, no whitelist.",
          "2026-09-06|City online: QBCore, 90+ resources, jobs and businesses."}
  ).withInstall(null, null, "https://games.example/rp/RuptureRP.exe", null, "RuptureRP");

  /**
   * Must stay below every entry: static initializers run in textual order, so a constant declared
   * after this line would still be null here. It holds all eleven entries in an order unlike their
   * declaration, e.g. wasteland is third.
   */
  public static final GameDef[] ALL = { PVP, BG, WASTELAND, WOW, VELMORA, SHAFT, CS, GUNZ, SC, D2, RP };
}
