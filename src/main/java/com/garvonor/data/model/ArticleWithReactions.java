package com.garvonor.data.model;

import com.garvonor.data.model.dataItems.Reaction;

import java.util.List;

/**
 * One post as the posts/{id} endpoint gives it: the article and the reactions it can take.
 */
public class ArticleWithReactions {

    private Article article;
    private List<Reaction> answers;
}
