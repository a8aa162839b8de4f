/*
 * Builds in-memory sample entities (adverts, movies, feature entries and coupons) so movie screens
 * can be filled without network data. Each static factory takes a count and returns a new
 * ArrayList. Field values vary by index parity or by specific indexes, so one list shows several
 * display states. The only shared state is the static URL array, which createAdverts reads.
 */
package com.jalladex.custom.ui.activity.movies;

import com.jalladex.custom.entity.Coupon;
import com.jalladex.custom.entity.MyActivityCoupon;
import com.jalladex.custom.net.entity.Advert;
import com.jalladex.custom.net.entity.FeatureInfo;
import com.jalladex.custom.net.entity.MovieData;
import com.jalladex.custom.net.entity.MovieNews;

import java.util.ArrayList;

/**
 * 模拟数据工厂
 */
public class MockDataFactory<T> {

    /**
     * Image URLs read by position; its eight entries set the upper bound on how many adverts
     * createAdverts can build.
     */
    public static String[] advertImageUrls={"http://img.cinema.example/data/movie/13/23/logo_155_big.png",
                                    "http://img.cinema.example/data/movie/10/29/logo_214_big.png",
                                    "http://img.cinema.example/data/movie/23/17/logo_1475_big.png",
                                    "http://img.cinema.example/data/movie/7/10/logo_1235_big.png",
                                    "http://img.cinema.example/data/resource/file/dynamic/adContent/2016/3/22/20160322182056668_ar4k5_1242.jpeg",
                                    "http://img.cinema.example/data/resource/file/dynamic/adContent/2016/3/16/20160316173308473_kasmf_1242.png",
                                    "http://img.cinema.example/data/resource/file/dynamic/adContent/2016/3/22/20160322210732013_s3kj2_1242.jpg",
                                    "http://img.cinema.example/data/resource/file/dynamic/adContent/2016/3/22/20160322210816875_d1y9q_1242.jpg"
    };

    /**
     * Pairs index i with advertImageUrls[i] and leaves the link empty, so amount must be at most 8
     * or the array access throws; zero or a negative amount returns an empty list.
     */
    public static ArrayList<Advert> createAdverts(int amount){
        ArrayList<Advert> data= new ArrayList<>();
        for (int i = 0; i<amount; i++){
            Advert advert = new Advert();
            advert.advert_img_url = advertImageUrls[i];
            advert.advert_url="";
            data.add(advert);
        }
        return data;
    }

    /**
     * Every movie shares the same id, name, images and trailer, and differs only by index. Even
     * indexes get sell_status "1" and "3D", odd ones get "2" and "3D IMAX", and multiples of 3
     * take the first show date. For example, i=3 is odd and divisible by 3, so it gets "2", "3D
     * IMAX", the first date and labels.
     */
    public static ArrayList<MovieData> createMovies(int amount){
        ArrayList<MovieData> data= new ArrayList<>();
        MovieData md;
        for (int i = 0; i<amount; i++){
            md = new MovieData();
            md.movie_id="155";
            md.movie_name="愤怒的小鸟";
            md.movie_desc="漫威有史以来最好的电影";
            md.movie_cast="主演：克里斯.埃文斯";
            md.movie_rate="7.9";
            md.movie_img_url="http://img.cinema.example/data/movie/13/23/logo_155_big.png";
            md.movie_trailer_url="http://203.0.113.10/res/20131021/1381822515484_38067_iphone.mp4";
            md.sell_status=i%2==0?"1":"2";
            md.movie_format=i%2==0?"3D":"3D IMAX";
            if(i%3==0){
                md.movie_show_date="2016-09-03";
                md.movie_show_week="周五";
            }else{
                md.movie_show_date="2016-11-03";
                md.movie_show_week="周四";
            }
            // Even movies get two news items and leave movie_label unset, while odd movies get
            // labels and leave movie_information unset. Consumers therefore meet both a filled
            // list and an unset one.
            if(i%2==0){

                md.movie_information=new ArrayList<>();
                for(int j=0;j<2;j++){
                    MovieNews mn=new MovieNews();
                    mn.movie_information_type="2";
                    mn.movie_information_title="电影周边粉丝节别删欢迎你地球人你好外星人滚电影周边粉丝节别哈哈你地球人你好外星";
                    mn.movie_information_url="http://activity.cinema.example/activity/show/id/17";
                    md.movie_information.add(mn);
                }
            }else{
                md.movie_label = new ArrayList<String>();
                // Each pass adds its own label followed by "点映", so an odd movie ends with four
                // labels: "本周口碑2", "点映", "今日特惠3", "点映".
                for(int j=0;j<2;j++){
                    if(j==0){
                        md.movie_label.add("本周口碑2");
                    }else{
                        md.movie_label.add("今日特惠3");
                    }

                    md.movie_label.add("点映");

                }

            }
            data.add(md);
        }
        return data;
    }

    /**
     * Each entry is named "特色信息" plus its index, and even indexes get the long description while
     * odd ones get "desc" plus the index.
     */
    public static ArrayList<FeatureInfo> createFeatures(int amount){
        ArrayList<FeatureInfo> data= new ArrayList<>();
        FeatureInfo fi;
        for (int i = 0; i<amount; i++){
            fi=new FeatureInfo();
            fi.name ="特色信息"+i;
            fi.desc =  i%2==0?"\u963f\u65af\u987f\u53d1\u9001\u5230\u963f\u65af\u987f\u53d1\u963f\u963f\u65af\u987f\u53d1\u9001\u5230\u963f\u65af\u963f\u65af\u987f\u53d1\u9001\u5230\u963f\u65af\u987f\u53d1\u963f\u963f\u65af\u987f\u53d1\u9001\u5230\u963f\u65af\u987f\u53d1\u963f\u65af\u987f\u53d1\u9001\u5230\u963f\u65af\u987f\u53d1\u963f\u65af\u987f\u987f\u53d1\u65af\u987f\u53d1\u9001\u5230\u963f\u65af\u987f\u53d1\u963f\u65af\u987f\u987f\u53d1\u963f\u65af\u987f\u53d1\u9001\u5230\u963f\u65af\u987f\u53d1\u963f\u963f\u65af\u987f\u53d1\u9001\u5230\u963f\u65af\u987f\u53d1\u963f\u65af\u987f\u53d1\u9001\u5230\u963f\u65af\u987f\u53d1\u963f\u65af\u987f\u987f\u53d1\u65af\u987f\u53d1\u9001\u5230\u963f\u65af\u987f\u53d1\u963f\u65af\u987f\u987f\u53d1\u987f\u53d1\u963f\u65af\u987f\u53d1\u9001\u5230\u963f\u65af\u987f\u53d1\u963f\u65af\u987f\u987f\u53d1\u65af\u987f\u53d1\u9001\u5230\u963f\u65af\u987f\u53d1\u963f\u65af\u987f\u987f\u53d1":"desc"+i;

            // These overrides apply only to the indexes the list actually reaches. With amount 10,
            // index 0 becomes "餐饮0", indexes 3 and 6 the first member-day name, and index 8 the
            // second; the rest keep their default names.
            if (i==0){
                fi.name = "餐饮"+i;
            }else if(i==3||i==6){
                fi.name = "周三会员日特惠";
            }else if(i==8){
                fi.name = "周三会员日";
            }

            data.add(fi);
        }
        return data;
    }

    /**
     * Price and count are the text of 100+i, so i=2 gives "102". Even indexes are "代金券", new and
     * usable, while odd ones are "立减", not new and not usable.
     */
    public static ArrayList<MyActivityCoupon> createActivityCoupons(int amount){
        ArrayList<MyActivityCoupon> results = new ArrayList<>();
        MyActivityCoupon coupon;

        for (int i = 0; i<amount; i++){
            coupon = new MyActivityCoupon();
            coupon.coupon_name="可兑换示例影院(中心店)任意电影";
            coupon.coupon_info="可兑换示例影院(中心店)任意电影";
            coupon.validate_date_start="2016.05.09";
            coupon.validate_date_end="2017.12.11";
            coupon.constant_price = ""+(100+i);
            coupon.coupon_num = ""+(100+i);
            coupon.coupon_type = i%2==0?"代金券":"立减";
            coupon.is_new = i%2==0?"1":"0";
            coupon.can_use = i%2==0?"1":"0";
            coupon.coupon_detail = "1.xxxx\n2.44444\n3.ggggg";

            results.add(coupon);
        }
        return results;
    }
    /**
     * Coupon keeps its validity range as one combined string, and its price and count follow the
     * same 100+i rule, so the first coupon shows "100".
     */
    public static ArrayList<Coupon> createCoupons(int amount){
        ArrayList<Coupon> results = new ArrayList<>();
        Coupon coupon;

        for (int i = 0; i<amount; i++){
            coupon=new Coupon();
            coupon.quanName="可兑换示例影院(中心店)任意电影";
            coupon.quanValiddate="2016.05.09-2017.12.11";
            coupon.quanPrice=""+(100+i);
            coupon.quanNum=""+(100+i);
            results.add(coupon);
        }
        return results;
    }
}
