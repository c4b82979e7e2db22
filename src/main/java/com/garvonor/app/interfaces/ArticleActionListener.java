/*
 * Callback for article taps that passes the tapped view's position as an int array; the At variant
 * also passes an index in the team, and onClose reports closing.
 */
package com.garvonor.app.interfaces;

import com.garvonor.data.model.Article;

public interface ArticleActionListener {
    void onArticleClick(Article article, int[] position, boolean switchBetweenReactions);
    void onArticleClickAt(Article article, int[] viewPosition, boolean switchBetweenReactions, int indexInTeam);

    void onClose();
}
