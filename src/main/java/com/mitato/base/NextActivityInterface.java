/*
 * Contract for authorization checks and custom back-transition setup.
 */
package com.mitato.base;

public interface NextActivityInterface
{
	boolean isAuthorized();

	void setupBackTransition();
}
