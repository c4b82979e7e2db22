/*
 * Shows one ranked player list in a RecyclerView. newInstance turns the list into JSON and stores
 * it in the fragment arguments. When the view is created, the adapter parses it back, and each row
 * shows position, name, team, value and two images. Fragment arguments are kept when the framework
 * recreates a fragment, so the list survives recreation.
 */
package com.garvonor.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.ImageLoader;
import com.garvonor.data.model.Player;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quantum.ftb90.R;

import java.lang.reflect.Type;
import java.util.List;

public class StatsTableFragment extends Fragment {
    private PlayerListAdapter adapter;
    private RecyclerView recyclerView;
    private Gson gson;

    public static Fragment newInstance(List<Player> players){
        StatsTableFragment fragment = new StatsTableFragment();
        // loadPlayers builds its own Gson, so the arguments can still be read when the framework
        // recreates the fragment without calling newInstance.
        fragment.gson = new Gson();
        Bundle args = new Bundle(1);
        args.putString("stats_table", fragment.gson.toJson(players));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stats_tables_for_view_pager, container, false);
        // The adapter reads the player list from the arguments as it is built, so it needs
        // getArguments to be set by this point.
        adapter = new PlayerListAdapter();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        AppUtils.logViewCreated();
        return view;
    }

    private List<Player> loadPlayers() {
        Gson gson = new Gson();
        List<Player> players;
        // The anonymous TypeToken subclass keeps the generic type List<Player>, so Gson builds
        // Player objects rather than plain maps.
        Type type = new TypeToken<List<Player>>(){}.getType();
        String playersData = getArguments().getString("stats_table");
        players = gson.fromJson(playersData, type);
        return players;
    }

    private class PlayerListAdapter extends RecyclerView.Adapter {
        /**
         * Parsed once per adapter, which is once per view creation.
         */
        private List<Player> players = loadPlayers();

        public PlayerListAdapter() {
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. Stable ids are never enabled on this adapter, so
            // RecyclerView doesn't use them.
            return 0;
        }

        public PlayerViewHolder createRow(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View row = inflater.inflate(R.layout.stats_row, parent, false);
            return new PlayerViewHolder(row);
        }

        public void bindRow(PlayerViewHolder holder, int position) {
            Player contentsToBind = players.get(position);
            holder.bind(contentsToBind);
        }

        @Override
        public int getItemCount() {
            return players.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRow(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only returns PlayerViewHolder instances.
            bindRow((PlayerViewHolder)holder, position);
        }
    }

    private class PlayerViewHolder extends RecyclerView.ViewHolder {
        public Player player;
        public TextView positionText;
        public ImageView playerPicture;
        public TextView playerName;
        public ImageView jerseyIcon;
        public TextView teamName;
        public TextView valueText;

        public PlayerViewHolder(View itemView) {
            super(itemView);
            positionText = (TextView) itemView.findViewById(R.id.position);
            playerPicture = (ImageView) itemView.findViewById(R.id.player_picture);
            playerName = (TextView) itemView.findViewById(R.id.player_name);
            jerseyIcon = (ImageView) itemView.findViewById(R.id.jersy_icn);
            teamName = (TextView) itemView.findViewById(R.id.team_name);
            valueText = (TextView) itemView.findViewById(R.id.value);
            // Fonts are applied once per row view, when it is created, not on each bind.
            TypefaceManager.getInstance((Context) getActivity()).applyToView(itemView);
        }

        public void bind(Player player) {
            this.player = player;
            // The position was set by the stats screen before the list was turned into JSON, and
            // it travels with each Player.
            positionText.setText(String.valueOf(player.getPosition()));
            playerName.setText(player.getPlayerName());
            teamName.setText(player.getTeamName());
            valueText.setText(String.valueOf(player.getValue()));
            ImageLoader imageLoader = ImageLoader.getInstance(getActivity());
            // Each image load is guarded on its own, so a failed player picture doesn't stop the
            // team logo. Both failures log the player's name.
            try {
                imageLoader.loadImage(player.getPlayerImageUrl(), playerPicture, getActivity().getAssets());
            } catch (Exception e) {
                AppUtils.logMissingLogo(player.getPlayerName());
            }
            try {
                imageLoader.loadImage(player.getTeamLogoUrl(), jerseyIcon, getActivity().getAssets());
            } catch (Exception e) {
                AppUtils.logMissingLogo(player.getPlayerName());
            }
        }
    }
}
