/*
 * Stand-in data for the Spotify Web API: the bundled track catalog that CatalogService searches.
 * Previews and covers point at the local parse-server's files address
 * (http://localhost:1337/parse/files/preview/<track id>.mp3 and .../cover/<album id>.jpg).
 */
package kaaes.spotify.webapi.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kaaes.spotify.webapi.android.models.AlbumSimple;
import kaaes.spotify.webapi.android.models.ArtistSimple;
import kaaes.spotify.webapi.android.models.Image;
import kaaes.spotify.webapi.android.models.Track;

/**
 * Builds in memory the fixed set of tracks that CatalogService looks up and searches, where the
 * Web API would query its whole catalog. Each call to tracks() makes new album, artist and track
 * objects, so editing a returned Track changes nothing in later answers. Within one call, though,
 * tracks on the same album share one AlbumSimple. Each track's uri is the prefix plus its id, and
 * its preview and cover addresses are built under MEDIA_URL from the track and album ids. Artists
 * carry only a name, and each album has exactly one cover image.
 */
final class TrackCatalog {

    static final String MEDIA_URL = "http://localhost:1337/parse/files/";
    static final String TRACK_URI_PREFIX = "spotify:track:";

    private TrackCatalog() {
    }

    /**
     * Builds the catalog afresh, so each answer hands out its own objects.
     */
    static List<Track> tracks() {
        AlbumSimple ram = album("YGsu72rikBd0YG5KE7X5oz", "Random Access Memories");
        AlbumSimple discovery = album("hONva1lZp814HtFbtfeeHv", "Discovery");
        AlbumSimple girl = album("0fG2xPVD8AfOTovYGkYSrI", "G I R L");
        AlbumSimple blurredLines = album("iBSed1S3wlj46Fuq3sXRo5", "Blurred Lines");
        AlbumSimple uptownSpecial = album("QhgYrZJd6F58LKideRuaui", "Uptown Special");
        AlbumSimple unorthodoxJukebox = album("FtEvGjfLg1gJk7bwKGfGhg", "Unorthodox Jukebox");
        AlbumSimple twentyOne = album("s870XhRQXdNWOAvlhFka84", "21");
        AlbumSimple twentyFive = album("v7bMwNDlfBKP4b2loPDbwA", "25");
        AlbumSimple divide = album("Mbj8KVuxgaaJl7LRiiQbLJ", "\u00f7");
        AlbumSimple multiply = album("mWZTsUryrgsVJN8OLJtqCd", "x");
        AlbumSimple pureHeroine = album("pa0WI2Kk8xxo3GI0uoV6vG", "Pure Heroine");
        AlbumSimple truth = album("TFN4g3AfCK9eVGViflxutn", "True");
        AlbumSimple levels = album("rYecpJbsNaUXkFVi3CzOkv", "Levels");
        AlbumSimple nothingButTheBeat = album("gsOM5LsE1zKLiSpYMZElLT", "Nothing but the Beat");
        AlbumSimple thousandForms = album("CPPAwVv82BHZO0vk3ZdjYY", "1000 Forms of Fear");
        AlbumSimple hozier = album("Cfrpx8IH5vbljomsx29Wuj", "Hozier");
        AlbumSimple dreamYourLife = album("czU9YGP6SxWw4iUiE6Lapk", "Dream Your Life Away");
        AlbumSimple torches = album("RgRsaITgqLpaKoJceXBH42", "Torches");
        AlbumSimple makingMirrors = album("IkQFU960mNhJuAPXOEGvgU", "Making Mirrors");
        AlbumSimple hurryUp = album("sWlY8A1myEVIR6LFYhOTdu", "Hurry Up, We're Dreaming");
        AlbumSimple racineCarree = album("CDuaOHZgO3IwAwufmcTZv6", "Racine carr\u00e9e");
        AlbumSimple cheese = album("Alsau4ywWylEHwUwlCyxtq", "Cheese");
        AlbumSimple miniWorld = album("7g5HwjWcbSDS5mZGF2Hlr7", "Mini World");
        AlbumSimple zaz = album("PNBC159twsB09lmZYcZt7d", "Zaz");
        AlbumSimple peaceMission = album("C9HVfrRz3eKFIfNhqrWO9B", "Peace Is the Mission");
        AlbumSimple turnDown = album("zG9db057ANuHlwF5SEvPMZ", "Turn Down for What");
        AlbumSimple nativeAlbum = album("UIKK6Q4O5W3zCVFBZSntMY", "Native");
        AlbumSimple nightVisions = album("467o6hHdeHHwJwRJvreuEN", "Night Visions");
        AlbumSimple vivaLaVida = album("srgDUIvMAZCQLzPdaWq33w", "Viva la Vida or Death and All His Friends");
        AlbumSimple ghostStories = album("5bqyhPzDalfDsnqdVtx8qR", "Ghost Stories");
        AlbumSimple rushOfBlood = album("uzg1ODn5N5LBS9QN3JFCVJ", "A Rush of Blood to the Head");
        AlbumSimple am = album("wnh8S0z054LYyVc1pFRS8A", "AM");
        AlbumSimple elephant = album("2GY4bIjBkadI9itK27Vtkp", "Elephant");
        AlbumSimple hotFuss = album("k8mC3mMcSBnTTwXtKWcJzK", "Hot Fuss");
        AlbumSimple conditions = album("RBHuj4cdAEHBW44peEcu8h", "Conditions");

        // Arrays.asList gives a fixed-size list: set works, but add or remove throws
        // UnsupportedOperationException. Callers that need to grow the result must copy it first.
        return Arrays.asList(
                track("M0XvqZjxTW3xvboSRt5Mh3", "Get Lucky", 369626, ram, "Daft Punk", "Pharrell Williams", "Nile Rodgers"),
                track("dAwVtRMflhbmuaptt0Azn0", "Instant Crush", 337560, ram, "Daft Punk", "Julian Casablancas"),
                track("DNRUQxA71p2Td8VKqxryo1", "Lose Yourself to Dance", 353893, ram, "Daft Punk", "Pharrell Williams"),
                track("nIj7BRd03Q2ybv097SHzxg", "One More Time", 320357, discovery, "Daft Punk"),
                track("QA6TCvY4dhKMlRdZQ9QsTX", "Harder, Better, Faster, Stronger", 224693, discovery, "Daft Punk"),
                track("UuSnH6av1Ib8pp1xxXHU0B", "Happy", 232720, girl, "Pharrell Williams"),
                track("ScJXj675eVq30XYqaNUDqN", "Blurred Lines", 263053, blurredLines, "Robin Thicke", "T.I.", "Pharrell Williams"),
                track("9Nifp28uwCDydesokF5NSA", "Uptown Funk", 269666, uptownSpecial, "Mark Ronson", "Bruno Mars"),
                track("llsNdV40J599dTCZWZYvRS", "Locked Out of Heaven", 233478, unorthodoxJukebox, "Bruno Mars"),
                track("Zeyx4Ag8SsaxTmknuj64AX", "Rolling in the Deep", 228093, twentyOne, "Adele"),
                track("6VM2ewMuBY6rfNcAKEIOUt", "Someone Like You", 285240, twentyOne, "Adele"),
                track("tYpATIk27f4t3tGolUByxR", "Hello", 295493, twentyFive, "Adele"),
                track("mXBYQ0DVbpag1xYKiuMw7T", "Shape of You", 233712, divide, "Ed Sheeran"),
                track("pHD8BHbNdZU0NYJ2gClNbc", "Thinking Out Loud", 281560, multiply, "Ed Sheeran"),
                track("7Hrd0APsmYaUSRCsllZq3Z", "Royals", 190185, pureHeroine, "Lorde"),
                track("ycZOkN8gaW18vjsgJ0Wu8F", "Wake Me Up", 247426, truth, "Avicii"),
                track("xTwXqxni7z9KwRkNr4aE28", "Levels", 199905, levels, "Avicii"),
                track("uz5eRTpPWzUB4q60sskDI1", "Titanium", 245040, nothingButTheBeat, "David Guetta", "Sia"),
                track("EDL0Y6wu1JOSNta0PKhe37", "Chandelier", 216120, thousandForms, "Sia"),
                track("ak1aSJARa7717tzNlIrTtf", "Take Me to Church", 241688, hozier, "Hozier"),
                track("kbSh2Cde2wioVMEuUYMjPe", "Riptide", 204280, dreamYourLife, "Vance Joy"),
                track("FXsRgZzCYTHY2IvGYF0eYF", "Pumped Up Kicks", 239600, torches, "Foster the People"),
                track("2ExFJgKLDL36awmUDt8Qvw", "Somebody That I Used to Know", 244973, makingMirrors, "Gotye", "Kimbra"),
                track("TH6Iuj2OkDCJ23VmCwykTp", "Midnight City", 243960, hurryUp, "M83"),
                track("4EilsS2aQnjUHc6LZQ9SMD", "Papaoutai", 232146, racineCarree, "Stromae"),
                track("cEVV8bOhUVXoqmaQzE4ftU", "Formidable", 213800, racineCarree, "Stromae"),
                track("vXQIChPnlnhG2BqxLHmAuM", "Alors on danse", 206493, cheese, "Stromae"),
                track("e57l9JuO4iIhOvqiZnCxh1", "Derni\u00e8re danse", 215106, miniWorld, "Indila"),
                track("Gd1CJoWD6W7vjmqz6mYjWc", "Je veux", 219573, zaz, "Zaz"),
                track("7izH9DsTNAveadCL8Sby90", "Lean On", 176561, peaceMission, "Major Lazer", "DJ Snake", "M\u00d8"),
                track("WIJSbUGWBOWWcuaA5zbWVb", "Turn Down for What", 213733, turnDown, "DJ Snake", "Lil Jon"),
                track("2FaCo7du45pKcP753ivdSm", "Counting Stars", 257266, nativeAlbum, "OneRepublic"),
                track("DrUd7z14cKuuBNf0gmUBUh", "Radioactive", 186813, nightVisions, "Imagine Dragons"),
                track("WRQdIAUDFbxtBetshRQNG3", "Demons", 175200, nightVisions, "Imagine Dragons"),
                track("dhi4wVnX558GkvxThvA0Eh", "Viva la Vida", 242373, vivaLaVida, "Coldplay"),
                track("exWQ3czyrEvmkXbI8P0GwA", "A Sky Full of Stars", 267866, ghostStories, "Coldplay"),
                track("ESV5nkthBGJd8xncwjxTZV", "Clocks", 307879, rushOfBlood, "Coldplay"),
                track("cUOpdxfWEIRH3KU3hOuNsF", "Do I Wanna Know?", 272394, am, "Arctic Monkeys"),
                track("qrLtCCuFVpoDCIb20W0tvi", "R U Mine?", 201726, am, "Arctic Monkeys"),
                track("1jsmCaDAoZuSEyDvvWq03m", "Seven Nation Army", 231733, elephant, "The White Stripes"),
                track("SM9B8zhIPT2QFhQOjWmjri", "Mr. Brightside", 222973, hotFuss, "The Killers"),
                track("j28iHoTyXPojkU1ziGrWzY", "Sweet Disposition", 231200, conditions, "The Temper Trap"));
    }

    private static AlbumSimple album(String id, String name) {
        Image cover = new Image();
        cover.url = MEDIA_URL + "cover/" + id + ".jpg";
        AlbumSimple album = new AlbumSimple();
        album.id = id;
        album.name = name;
        album.images = Collections.singletonList(cover);
        return album;
    }

    private static Track track(String id, String name, long durationMs, AlbumSimple album, String... artistNames) {
        Track track = new Track();
        track.id = id;
        track.name = name;
        track.duration_ms = durationMs;
        track.album = album;
        track.artists = new ArrayList<>();
        for (String artistName : artistNames) {
            ArtistSimple artist = new ArtistSimple();
            artist.name = artistName;
            track.artists.add(artist);
        }
        track.preview_url = MEDIA_URL + "preview/" + id + ".mp3";
        track.uri = TRACK_URI_PREFIX + id;
        return track;
    }
}
