/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dorravik.sports.mvp.beanResult;

class GetSoccerResult {

}
