/*
 * Lists the user's favorites and reopens one on tap. A long press removes an entry, and a popup
 * menu reloads the list by type. onResume loads every favorite through Datar.favoriteAll, while
 * the menu loads through Datar.favoritePaural; both deliver to loadAllFavoriteCallback, which
 * replaces favorites, shows the count in the title and switches between the list and the empty
 * view. FavoriteItemAdapter reads favorites directly and tags each row with its entry for the
 * click listeners. A long press stores the entry in curChoose for the shared delete dialog, and a
 * delete reloads through favoriteAll.
 */
package com.youdao.hanyu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.com.youdao.hanyu.db.model.Favorite;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.util.CallBack;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SettingsFavoriteActv extends ActionBarActv {

  @ViewInject(id = R.id.actionbar_back) private View btnBack;
  @ViewInject(id = R.id.actionbar_title) private TextView title;
  @ViewInject(id = R.id.actionbar_menu) private View btnMenu;

  @ViewInject(id = R.id.list) private ListView list;
  @ViewInject(id = R.id.settings_favorite_none) private View noneFavorite;

  private List<Favorite> favorites = new ArrayList<Favorite>();
  private FavoriteItemAdapter adapter = new FavoriteItemAdapter();

  private PopupMenu popupMenu;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.settings_favorite);
    // Injection runs twice. Here it covers the content layout for the list and the empty view, and
    // below it covers the inflated action bar for the back, title and menu views.
    FinalActivity.initInjectedView(this);

    actionBarView = getLayoutInflater().inflate(R.layout.actionbar_setting_favorite, null);
    actionBar.setCustomView(actionBarView);
    FinalActivity.initInjectedView(this, actionBarView);

    btnBack.setOnClickListener(backClick);
    btnMenu.setOnClickListener(menuClick);

    // The popup is anchored to the menu button and inflated once here; menuClick only shows it.
    popupMenu = new PopupMenu(this, btnMenu);
    final MenuInflater inflater = popupMenu.getMenuInflater();
    popupMenu.setOnMenuItemClickListener(menuChoose);
    inflater.inflate(R.menu.setting_favorite_popup_layout, popupMenu.getMenu());

    title.setText("所有收藏");
    list.setAdapter(adapter);

    Stats.log("page", "collectionpage");
  }

  @Override protected void onResume() {
    super.onResume();
    // Loading through favoriteAll on every resume replaces whatever list the menu loaded earlier.
    Datar.favoriteAll(loadAllFavoriteCallback);
  }

  private View.OnClickListener backClick = new View.OnClickListener() {
    @Override public void onClick(View arg0) {
      finish();
    }
  };

  private View.OnClickListener itemClick = new View.OnClickListener() {
    @Override public void onClick(View v) {
      Favorite favorite = (Favorite) v.getTag();
      Intent intent = null;
      // The type picks the target: 0 opens DetailActv on the stored tab, 1 opens DetailActv in
      // ancient mode, and 2 opens ClassicalActv by title.
      switch (favorite.getType()) {
        case 0:
          intent = new Intent(SettingsFavoriteActv.this, DetailActv.class);
          intent.putExtra("word", favorite.getWords());
          intent.putExtra("tabId", favorite.getTab());
          break;

        case 1:
          intent = new Intent(SettingsFavoriteActv.this, DetailActv.class);
          intent.putExtra("word", favorite.getWords());
          intent.putExtra("ancientModel", true);
          break;

        case 2:
          intent = new Intent(SettingsFavoriteActv.this, ClassicalActv.class);
          intent.putExtra("title", favorite.getWords());
          break;
      }
      startActivity(intent);
      Stats.log("action", "collection_list_click", "q", favorite.getWords());
    }
  };

  private Dialog delDialog;
  private Favorite curChoose;
  private View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
    @Override public boolean onLongClick(View v) {
      // The dialog and its delete view are built only on the first long press and reused after
      // that. After that first show, the window width is set to fill the parent.
      if (delDialog == null) {
        delDialog = new Dialog(SettingsFavoriteActv.this, R.style.full_screen_mask);
        View delBtn = getLayoutInflater().inflate(R.layout.settings_favorite_del, null);
        delBtn.setOnClickListener(delClick);
        delDialog.setContentView(delBtn);

        delDialog.show();
        Window window = delDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        window.setAttributes(lp);
      }
      delDialog.show();
      // The chosen entry is kept here for delClick, which reads it when the dialog's button is
      // pressed.
      curChoose = (Favorite) v.getTag();
      // True consumes the long press so the row click does not also fire.
      return true;
    }
  };
  private View.OnClickListener delClick = new View.OnClickListener() {

    @Override public void onClick(View arg0) {
      if (curChoose != null) {
        // Deletion saves the entry again with the flag false. It then reloads through favoriteAll,
        // so the rows and the count reflect the change.
        Datar.favoriteSet(curChoose.getWords(), curChoose.getMsg(), false, curChoose.getType(),
            curChoose.getTab());
        Datar.favoriteAll(loadAllFavoriteCallback);
        delDialog.dismiss();

        Stats.log("action", "collection_list_delete", "q", curChoose.getWords());
      }
    }
  };

  private CallBack loadAllFavoriteCallback = new CallBack() {
    @Override public void run() {
      // The loaded list arrives as the callback's first object and replaces favorites outright, so
      // the adapter sees it on the next notify.
      favorites = (List<Favorite>) getobjs()[0];
      title.setText("所有收藏" + "(" + favorites.size() + ")");
      // With no entries, the empty view is shown and the list is hidden without a redraw.
      // Otherwise the list is shown and the adapter is notified.
      if (favorites.size() == 0) {
        noneFavorite.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
      } else {
        noneFavorite.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
      }
    }
  };

  private View.OnClickListener menuClick = new View.OnClickListener() {
    @Override public void onClick(View v) {
      popupMenu.show();
    }
  };

  private PopupMenu.OnMenuItemClickListener menuChoose = new PopupMenu.OnMenuItemClickListener() {
    @Override public boolean onMenuItemClick(MenuItem item) {
      // The string lists type codes for favoritePaural that match the codes in itemClick: 2 for
      // classical entries, and 0,1 for the two word types. Results reach the same callback, so the
      // title count shows the size of what was returned.
      switch (item.getItemId()) {
        case R.id.classical_facorite:
          Datar.favoritePaural(loadAllFavoriteCallback, "2");
          break;
        case R.id.words_favorite:
          Datar.favoritePaural(loadAllFavoriteCallback, "0,1");
          break;
      }
      // Returning false reports the menu click as not handled by this listener.
      return false;
    }
  };

  /**
   * getItem and getItemId return placeholders. Rows carry their entry through setTag instead.
   */
  public class FavoriteItemAdapter extends BaseAdapter {
    @Override public int getCount() {
      return favorites.size();
    }

    @Override public Object getItem(int arg0) {
      return null;
    }

    @Override public long getItemId(int arg0) {
      return 0;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) convertView =
          getLayoutInflater().inflate(R.layout.settings_favorite_item, null, false);
      TextView txt = (TextView) convertView.findViewById(R.id.settings_favorite_item_txt_title);
      TextView msg = (TextView) convertView.findViewById(R.id.settings_favorite_item_txt_msg);
      // Listeners and the tag are set on every bind because a recycled view may now belong to a
      // different entry.
      convertView.setOnClickListener(itemClick);
      convertView.setOnLongClickListener(itemLongClick);

      Favorite favorite = favorites.get(position);
      // Classical titles (type 2) are wrapped in book-title marks, so the words 静夜思 show as 《静夜思》.
      // Other types show their words as they are.
      String search = ((2 == favorite.getType()) ? "《" : "")
          + favorite.getWords()
          + ((2 == favorite.getType()) ? "》" : "");
      txt.setText(search);
      msg.setText(favorite.getMsg());
      convertView.setTag(favorite);

      return convertView;
    }
  }
}
