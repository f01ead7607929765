package ru.jalnezo.simedpatientcommon;

/**
 * Главная активность приложения, в которой показываются фрагменты записи на приём.
 */
public interface IMainActivity {
}
