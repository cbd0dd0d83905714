/*
 * Declares an empty public class with no fields or methods.
 */
package hy.net.hailian.activity;

public class MethodfromJs {

}
