package lorrora.functionutility;

/**
 * The app's social pages, as SettingsFragment opens them.
 */
public class SocialLinks {

    public static final String facebookPageUrl = "https://www.facebook.com/example.page";
    public static final String twitterUrl = "https://twitter.com/example_page";
}
