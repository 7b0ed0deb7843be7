/*
 * Shows the player's song list as a list whose rows can be dragged to new places, and keeps
 * PlayerService's current index on the playing song as rows move. Static fields expose the
 * activity, its adapter and the long-pressed song to other code. A tap asks the service to play
 * that row. A long press records the row and a copy of its song before the context menu opens, and
 * the menu actions then use them. A drop or a delete changes the adapter, saves the playlist
 * through the service and corrects its current index. A local broadcast makes the list redraw.
 */
package com.brilelin.apps.SimpleMusicPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;

public class QueueActivity extends AppCompatActivity {
	/**
	 * Set in onCreate and used as the Context for toasts, menu inflation and MediaActions calls.
	 */
	public static QueueActivity instance;
	public static SelectableSongAdapter queueAdapter;
	private DragSortListView listView;
	private int selectedPosition;
	public static Song selectedItem;

	/**
	 * Any local broadcast with the MESSAGE_FILTER action only redraws the list from the adapter's
	 * current contents.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		public final void onReceive(Context context, Intent intent) {
			queueAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * The long-click listener sets selectedItem and selectedPosition before the menu is built, so
	 * these actions always refer to the row last long-pressed.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_list_add_to_queue) {
			MediaActions.addToPlaylist(instance, 2, "" + selectedItem.id);
		} else if (id == R.id.menu_list_delete_queue_queue) {
			// With no running service, index 0 counts as playing, so the first row cannot be
			// deleted.
			int currentIndex = PlayerService.instance != null ? PlayerService.instance.currentIndex : 0;
			if (selectedPosition == currentIndex) {
				Toast.makeText(instance, instance.getString(R.string.menu_list_action_delete_queue_error), Toast.LENGTH_SHORT)
						.show();
			} else {
				queueAdapter.remove(queueAdapter.getItemAt(selectedPosition));
				if (PlayerService.instance != null) {
					PlayerService.instance.savePlaylist();
					currentIndex = PlayerService.instance.currentIndex;
					// Deleting a row above the playing one moves the playing song up by one. For
					// example, deleting row 2 while currentIndex is 5 passes 4 to loadSong.
					if (selectedPosition < currentIndex) {
						PlayerService.instance.loadSong(currentIndex - 1);
					}
				}
				queueAdapter.notifyDataSetChanged();
			}
		} else if (id == R.id.menu_list_artist_queue) {
			MediaActions.goToArtist(instance, selectedItem.artistKey);
		} else if (id == R.id.menu_list_album_queue) {
			MediaActions.goToAlbum(instance, selectedItem.albumKey);
		} else {
			// Ids that are not in the queue menu fall through to the default handling.
			return super.onContextItemSelected(item);
		}
		return true;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_queue);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		instance = this;
		final DragSortListView dragList = (DragSortListView) findViewById(R.id.my_draggable_list);
		listView = dragList;
		// Throws a NullPointerException if PlayerActivity has not been created yet, since the
		// adapter is built from its songs.
		queueAdapter = new SelectableSongAdapter(instance, PlayerActivity.instance.songs, 7);
		dragList.setAdapter(queueAdapter);
		// On KitKat and later, fast scroll is turned on at the first global layout. The listener
		// then removes itself so this runs once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public final void onGlobalLayout() {
					dragList.setFastScrollEnabled(true);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						dragList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						dragList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			});
		} else {
			dragList.setFastScrollEnabled(true);
		}
		dragList.setVerticalFadingEdgeEnabled(false);
		registerForContextMenu(dragList);
		dragList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (PlayerService.instance != null) {
					PlayerService.instance.playSongAt(position);
				}
			}
		});
		dragList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false leaves the long press unconsumed, so the context menu registered
				// below still opens.
				Song song = (Song) parent.getItemAtPosition(position);
				if (song != null) {
					selectedPosition = position;
					selectedItem = new Song(song.id, song.title, song.artist, song.artistKey, song.album,
							song.albumKey, song.year, song.track, song.duration, song.path);
				}
				return false;
			}
		});
		dragList.setDropListener(new DragSortListView.DropListener() {
			public final void drop(int from, int to) {
				// Dropping a row back where it started changes nothing and saves nothing.
				if (from != to) {
					Song item = queueAdapter.getItemAt(from);
					queueAdapter.remove(item);
					queueAdapter.insert(item, to);
					if (PlayerService.instance != null) {
						PlayerService.instance.savePlaylist();
						// keep the current index on the song that is playing after the move
						int currentIndex = PlayerService.instance.currentIndex;
						// With currentIndex 3, moving row 1 to row 4 shifts the playing song to 2.
						// Moving row 5 to row 2 shifts it to 4. Moving row 3 itself makes the drop
						// target the new index.
						if (from < currentIndex && to >= currentIndex) {
							PlayerService.instance.loadSong(currentIndex - 1);
						} else if (from > currentIndex && to <= currentIndex) {
							PlayerService.instance.loadSong(currentIndex + 1);
						} else if (from == currentIndex) {
							PlayerService.instance.loadSong(to);
						}
					}
					queueAdapter.notifyDataSetChanged();
				}
			}
		});
		try {
			LocalBroadcastManager.getInstance(instance)
					.registerReceiver(this.messageReceiver, new IntentFilter("com.brilelin.apps.SimpleMusicPlayer.MESSAGE_FILTER"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Half a second after creation, the list scrolls so the playing row sits at the top, over
		// 100 ms. Any exception is printed and ignored.
		new Handler().postDelayed(new Runnable() {
			public final void run() {
				if (PlayerService.instance != null) {
					try {
						listView.smoothScrollToPositionFromTop(PlayerService.instance.currentIndex, 0, 100);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}, 500);
	}

	/**
	 * This registration is undone in onStop, so broadcasts refresh the list while the activity is
	 * started.
	 */
	protected void onStart() {
		try {
			LocalBroadcastManager.getInstance(instance).registerReceiver(this.messageReceiver,
					new IntentFilter("com.brilelin.apps.SimpleMusicPlayer.MESSAGE_FILTER"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onStart();
	}

	protected void onStop() {
		try {
			LocalBroadcastManager.getInstance(instance).unregisterReceiver(this.messageReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onStop();
	}

	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
		// This relies on a long press having set selectedItem. An empty title shows the
		// unknown-title string instead.
		if (selectedItem.title.equals("")) {
			contextMenu.setHeaderTitle(R.string.unknown);
		} else {
			contextMenu.setHeaderTitle(selectedItem.title);
		}
		super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
		// The queue menu is added only for the draggable list.
		if (view.getId() == R.id.my_draggable_list) {
			instance.getMenuInflater().inflate(R.menu.menu_list_queue, contextMenu);
		}
	}
}
