package com.brilelin.apps.SimpleMusicPlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Background AsyncTask to load the art of a list item into an ImageView
 *
 * params format : { bitmapString, bitmapInfo[, albumKey] }
 * bitmapInfo is one of "Album", "AlbumCover", "AlbumCoverEmbedded",
 * "AlbumCoverEmbeddedBig", "PlayList", "Artist", "Folder", "AddPlayList",
 * "AddNewSong" or "ShuffleAllSong".
 */
public final class AlbumArtLoader extends AsyncTask {
    /**
     * Only a weak reference is kept, so a list row that is dropped while art is still loading can
     * be garbage collected; onPostExecute then finds null and does nothing.
     */
    private final WeakReference<ImageView> imageViewRef; // to hold album cover
    /**
     * Set inside doInBackground and read in onPostExecute. Only the "Album" and "PlayList" kinds
     * turn it on.
     */
    private boolean crossFade = false; // if the image in imageview
                                       // crossfaded or not
    private Context context; // application context
    private MusicLibrary musicDatabase; // to retrieve album art and songs

    /**
     * Constructor
     *
     * @param imageView
     * the ImageView to show the loaded bitmap
     * @param context
     * the context to access resources and the music library
     */
    public AlbumArtLoader(ImageView imageView, Context context) {
        imageViewRef = new WeakReference<ImageView>(imageView);
        this.context = context;
        // A new MusicLibrary is built for every loader, so every list row that starts a load opens
        // its own library object.
        musicDatabase = new MusicLibrary(this.context);
    }

    @Override
    protected final Object doInBackground(Object[] aParams) {

        // Callers must pass a String[] and not a plain Object[], or this cast throws. params[0]
        // and params[1] are required; params[2] is read only by "Album".
        final String[] params = (String[]) aParams;
        final String bitmapString = params[0];
        final String bitmapInfo = params[1];

        Bitmap bitmap = null;

        // The kinds are checked with exact, case-sensitive string matches. An unknown kind skips
        // every branch and the method returns null.
        if (bitmapInfo.equals("Album")) {
            // bitmapString format = String.valueOf(albumId)
            crossFade = true;

            // The album id is looked up by its string form, as the list adapters pass it through
            // String.valueOf(albumId).
            AlbumArt albumArt = musicDatabase.getAlbumArtById(bitmapString);
            if (albumArt.hasArtwork()) {
                bitmap = albumArt.getBitmap(context);
            } else {
                // fall back to the art of the album's first song, if an album key is given
                String albumKey = params.length > 2 ? params[2] : "";
                if (!albumKey.equals("")) {
                    Song tempSong = musicDatabase.getFirstSongByAlbumKey(albumKey);
                    // The song-art size here is 128, the same size the playlist collage uses for
                    // its tiles.
                    bitmap = BitmapUtils.createCover(context, tempSong, 128, false);
                } else {
                    bitmap = AlbumArt.getDefaultBitmap(context);
                }
            }
        } else if (bitmapInfo.equals("AlbumCover")) {
            // Unlike "Album", this kind has no fallback when the album has no art, and it does not
            // cross-fade.
            bitmap = musicDatabase.getAlbumArtById(bitmapString).getBitmap(context);
        } else if (bitmapInfo.equals("AlbumCoverEmbedded")) {
            // bitmapString is passed straight to getEmbeddedArt here, not an album id. The Big
            // variant differs only in the last argument.
            bitmap = BitmapUtils.getEmbeddedArt(context, bitmapString, 512, false);
        } else if (bitmapInfo.equals("AlbumCoverEmbeddedBig")) {
            bitmap = BitmapUtils.getEmbeddedArt(context, bitmapString, 512, true);
        } else if (bitmapInfo.equals("PlayList")) {
            // bitmapString format = String.valueOf(playlistID)
            crossFade = true;

            ArrayList<Song> songsInPlaylist = new ArrayList<Song>();
            // The playlist id must parse as a long. Otherwise Long.valueOf throws
            // NumberFormatException on the background thread.
            songsInPlaylist = musicDatabase.getPlaylistSongs(Long.valueOf((bitmapString)));

            // An empty playlist returns early, so the code below may read element 0 without
            // checking.
            if (songsInPlaylist.size() == 0)
                return new AlbumArt().getBitmap(context); // placeholder art

            // get distinct album keys in playlist. If playlist has more than
            // 3 album keys, then only use the 3 randomly selected keys
            ArrayList<String> distinctAlbumKeys = new ArrayList<String>();
            // contains() makes this a linear search for each song, so the cost grows with the
            // square of the playlist size. It keeps first-seen order, and the shuffle below then
            // discards that order.
            distinctAlbumKeys.add(songsInPlaylist.get(0).albumKey);
            for (int j = 1; j < songsInPlaylist.size(); j++) {
                if (!distinctAlbumKeys.contains(songsInPlaylist.get(j).albumKey))
                    distinctAlbumKeys.add(songsInPlaylist.get(j).albumKey);
            }

            // Randomize the album keys
            Collections.shuffle(distinctAlbumKeys);

            int distinctAlbumKeySize = distinctAlbumKeys.size();
            // One album gives a single cover; two albums, or three of three or more, go to combine.
            // For example, 5 distinct albums means 3 of them are picked at random.
            if (distinctAlbumKeySize == 1) {
                // Check first if we have official cover for this album or not.
                AlbumArt albumArt = musicDatabase.getAlbumArtByKey(distinctAlbumKeys.get(0));
                if (albumArt.hasArtwork()) {
                    // The early returns in this branch skip the final return, but crossFade is
                    // already set, so the result still fades in.
                    return albumArt.getBitmap(context);
                } else {
                    // fall back to the art of the album's first song
                    String albumKey = distinctAlbumKeys.get(0);

                    Song tempSong = musicDatabase.getFirstSongByAlbumKey(albumKey);
                    bitmap = BitmapUtils.createCover(context, tempSong, 128, false);

                    return bitmap;
                }
            } else if (distinctAlbumKeySize == 2) {
                // Check first if we have official covers for these albums or
                // not.
                AlbumArt albumArt0 = musicDatabase.getAlbumArtByKey(distinctAlbumKeys.get(0));
                AlbumArt albumArt1 = musicDatabase.getAlbumArtByKey(distinctAlbumKeys.get(1));

                Bitmap bitmap0, bitmap1;
                if (albumArt0.hasArtwork()) {
                    bitmap0 = albumArt0.getBitmap(context);
                } else {
                    // fall back to the art of the album's first song
                    String albumKey = distinctAlbumKeys.get(0);

                    Song tempSong = musicDatabase.getFirstSongByAlbumKey(albumKey);
                    bitmap0 = BitmapUtils.createCover(context, tempSong, 128, false);
                }

                if (albumArt1.hasArtwork()) {
                    bitmap1 = albumArt1.getBitmap(context);
                } else {
                    // fall back to the art of the album's first song
                    String albumKey = distinctAlbumKeys.get(1);

                    Song tempSong = musicDatabase.getFirstSongByAlbumKey(albumKey);
                    bitmap1 = BitmapUtils.createCover(context, tempSong, 128, false);
                }

                bitmap = BitmapUtils.combine(bitmap0, bitmap1);

                return bitmap;
            } else if (distinctAlbumKeySize > 2) {
                // Check first if we have official covers for these albums or
                // not.
                AlbumArt albumArt0 = musicDatabase.getAlbumArtByKey(distinctAlbumKeys.get(0));
                AlbumArt albumArt1 = musicDatabase.getAlbumArtByKey(distinctAlbumKeys.get(1));
                AlbumArt albumArt2 = musicDatabase.getAlbumArtByKey(distinctAlbumKeys.get(2));

                Bitmap bitmap0, bitmap1, bitmap2;

                if (albumArt0.hasArtwork()) {
                    bitmap0 = albumArt0.getBitmap(context);
                } else {
                    // fall back to the art of the album's first song
                    String albumKey = distinctAlbumKeys.get(0);
                    Song tempSong = musicDatabase.getFirstSongByAlbumKey(albumKey);
                    bitmap0 = BitmapUtils.createCover(context, tempSong, 128, false);
                }

                if (albumArt1.hasArtwork()) {
                    bitmap1 = albumArt1.getBitmap(context);
                } else {
                    // fall back to the art of the album's first song
                    String albumKey = distinctAlbumKeys.get(1);
                    Song tempSong = musicDatabase.getFirstSongByAlbumKey(albumKey);
                    bitmap1 = BitmapUtils.createCover(context, tempSong, 128, false);
                }

                if (albumArt2.hasArtwork()) {
                    bitmap2 = albumArt2.getBitmap(context);
                } else {
                    // fall back to the art of the album's first song
                    String albumKey = distinctAlbumKeys.get(2);
                    Song tempSong = musicDatabase.getFirstSongByAlbumKey(albumKey);
                    bitmap2 = BitmapUtils.createCover(context, tempSong, 128, false);
                }

                bitmap = BitmapUtils.combine(bitmap0, bitmap1, bitmap2);

                return bitmap;
            }
        } else if (bitmapInfo.equals("Artist")) {
            // bitmapString format = artistId
            final ArtistImage artistImage = new ArtistImage();

            String artistImagePath = null;
            artistImagePath = artistImage.imagePath;
            // Any path that equals or contains "<unknown>", or is empty or "unknown", uses the
            // bundled default artist image and never touches the file system.
            if (artistImagePath.equals("unknown") || artistImagePath.equals("") ||
                    artistImagePath.equals("<unknown>") || artistImagePath.contains("<unknown>")) {
                // default image
                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.default_artist_art);
            } else {
                // if file exist, redecode it
                bitmap = BitmapFactory.decodeFile(artistImagePath);
                // decodeFile returns null for a missing or unreadable file, so this falls back to
                // the default artist image.
                if (bitmap == null)
                    bitmap = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.default_artist_art);
            }

        } else if (bitmapInfo.equals("Folder")) {
            final PathInfo pathInfo = new PathInfo();
            bitmap = BitmapFactory
                    .decodeResource(context.getResources(), R.drawable.folder_art);
        } else if (bitmapInfo.equals("AddPlayList")) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.add_playist_icon);
        } else if (bitmapInfo.equals("AddNewSong")) {
            // "AddNewSong" reuses the same icon as "AddPlayList".
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.add_playist_icon);
        } else if (bitmapInfo.equals("ShuffleAllSong")) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.shuffle_all_song_icon);
        }

        return bitmap;
    }

    @Override
    protected final void onPostExecute(Object aBitmap) {
        final Bitmap bitmap = (Bitmap) aBitmap;
        // If the view has been collected, the loaded bitmap is dropped and nothing is shown.
        if (imageViewRef != null) {
            final ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                // do cross-fading if needed
                if (crossFade) {
                    BitmapDrawable imageDrawable = new BitmapDrawable(context.getResources(),
                            bitmap);
                    if (imageView != null) {

                        // Cross-fade from the current drawable to the new one
                        final Drawable[] layers = new Drawable[2];
                        // When the view has no drawable yet, a TransitionDrawable is not built and
                        // the bitmap is set directly. Every later load fades from whatever the
                        // view showed before, over 500 ms.
                        layers[0] = imageView.getDrawable();
                        if (layers[0] == null) {
                            imageView.setImageDrawable(imageDrawable);
                        } else {
                            layers[1] = imageDrawable;
                            TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                            transitionDrawable.setCrossFadeEnabled(true);
                            imageView.setImageDrawable(transitionDrawable);
                            transitionDrawable.startTransition(500);
                        }
                    }
                } else {
                    // do not use cross-fading
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
