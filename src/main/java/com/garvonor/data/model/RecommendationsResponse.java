/*
 * Declares a model type with no fields, constructors or methods.
 */
package com.garvonor.data.model;

public class RecommendationsResponse {
}
