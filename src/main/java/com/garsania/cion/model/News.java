/*
 * A news post that is both a feed page and Parcelable, so it can travel in fragment arguments and
 * saved state. Its fields are set only by CREATOR or from outside. writeToParcel packs all seven
 * strings into one array that createFromParcel reads back by index, so both sides must keep the
 * same order.
 */
package com.garsania.cion.model;

import android.os.Parcel;
import android.os.Parcelable;

public class News implements FeedPage, Parcelable {

    private String id;
    private String title;
    private String content;
    private String post_date;
    private String post_typ;
    private String file;
    private String web_url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPost_date() {
        return post_date;
    }

    public String getPost_typ() {
        return post_typ;
    }

    public String getFile() {
        return file;
    }

    public String getWeb_url() {
        return web_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{id, title, content, post_date, post_typ, file, web_url});
    }

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            // An array shorter than the seven strings written by writeToParcel would throw
            // ArrayIndexOutOfBoundsException below.
            String[] fields = in.createStringArray();
            News news = new News();
            news.id = fields[0];
            news.title = fields[1];
            news.content = fields[2];
            news.post_date = fields[3];
            news.post_typ = fields[4];
            news.file = fields[5];
            news.web_url = fields[6];
            return news;
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };
}
