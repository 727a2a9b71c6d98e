/*
 * Contract between a card and its host: CardCallback calls onCreate, then createView, and later
 * the resume, pause and destroy methods.
 */
package app.launcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface Card {
    public void onCreate(Bundle savedInstanceState);
    public void onResume();
    public void onPause();
    public void onDestroy();
    public void onCardShown();
    public View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState);
}
