/*
 * Keeps an ordered list of cards together with the container that shows them. addCard sets the
 * activity, calls onCreate and then createView, adds the view and records the card. resumeAll,
 * pauseAll and destroyAll forward the lifecycle calls in the order the cards were added, show
 * resumes every card, and release pauses every card and then destroys them all.
 */
package app.launcher;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class CardCallback {
    private LayoutInflater inflater;
    private List<Card> cards = new ArrayList<Card>();
    private LinearLayout container;

    private Activity activity;
    public CardCallback(Activity activity, LinearLayout container) {
	this.activity = activity;
	this.inflater = activity.getLayoutInflater();
	this.container = container;
    }
    public void resumeAll() {
	for (Card card : cards) {
	    card.onResume();
	}
    }
    public void pauseAll() {
	for (Card card : cards) {
	    card.onPause();
	}
    }
    public void destroyAll() {
	for (Card card : cards) {
	    card.onDestroy();
	}
    }
    public void addCard(Card card, View.OnClickListener listener) {
	// Every card must be a BaseCard; any other Card implementation makes this cast throw
	// ClassCastException.
	BaseCard base = (BaseCard) card;
	base.setActivity(activity);
	card.onCreate(null);
	View cardView = card.createView(inflater, container, null);
	container.addView(cardView);
	cards.add(card);
	if (listener != null) {
	    cardView.setOnClickListener(listener);
	}
    }

    public void addCard(Card card) {
	addCard(card, null);
    }

    /**
     * Removes the cards and their views without calling any lifecycle method on them.
     */
    public void clear() {
	cards.clear();
	container.removeAllViews();
    }

    /**
     * Lays the container out again after cards were added or changed.
     */
    public void refresh() {
	container.requestLayout();
	container.invalidate();
    }

    /**
     * Single-card hosts: the card replaces what the container held and is attached first.
     */
    public void setCard(Card card) {
	clear();
	((BaseCard) card).onAttach(activity);
	addCard(card);
    }

    public void show() {
	resumeAll();
    }

    public void release() {
	pauseAll();
	destroyAll();
    }

    public List<Card> getCards() {
	return cards;
    }
}
