package ru.priridex.cesarconnect.fragment.custom;

/**
 * Установка нужных параметров в контроле, в зависимости
 * от переданного значения true или false
 */

public interface ITouchableDestination {

    /**
     * Receives true on touch down and false on touch up.
     */
    public void setViewIsTouched(boolean isTouched);
}
