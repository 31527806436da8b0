package com.obterex.sdk.account.bean;

/**
 * Texts and colour of a confirmation page: its content, its two buttons, its title and the colour
 * over the whole page.
 */
public class FPPageConfig {
    private final String title;
    private final String pageContent;
    private final String wholePageColor;
    private final String btnOnetext;
    private final String btnTwotext;

    private FPPageConfig(Builder builder) {
        title = builder.title;
        pageContent = builder.pageContent;
        wholePageColor = builder.wholePageColor;
        btnOnetext = builder.btnOnetext;
        btnTwotext = builder.btnTwotext;
    }

    public String getTitle() {
        return title;
    }

    public String getPageContent() {
        return pageContent;
    }

    public String getWholePageColor() {
        return wholePageColor;
    }

    public String getBtnOnetext() {
        return btnOnetext;
    }

    public String getBtnTwotext() {
        return btnTwotext;
    }

    public static class Builder {
        private String title = "";
        private String pageContent = "";
        private String wholePageColor = "#88000000";
        private String btnOnetext = "";
        private String btnTwotext = "";

        public Builder setPageContent(String pageContent) {
            this.pageContent = pageContent;
            return this;
        }

        public Builder setWholePageColor(String wholePageColor) {
            this.wholePageColor = wholePageColor;
            return this;
        }

        public Builder setBtnOnetext(String btnOnetext) {
            this.btnOnetext = btnOnetext;
            return this;
        }

        public Builder setBtnTwotext(String btnTwotext) {
            this.btnTwotext = btnTwotext;
            return this;
        }

        public FPPageConfig build() {
            return new FPPageConfig(this);
        }
    }
}
