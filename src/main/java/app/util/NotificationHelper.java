/*
 * Posts Android status-bar notifications for push messages. notifyPush first checks ActivityStack:
 * with no live activity it hands off to sendRestartNotification, whose tap sends a "restart_app"
 * broadcast; otherwise it maps the page type string to a notification id and a target activity
 * intent, and posts only when an intent was built. showCustomNotification posts a notification
 * with a RemoteViews layout that always opens PromotionDetailActivity. All three build the
 * notification the same way, with sound, green lights and auto-cancel, and reuse one id per page
 * type, so a newer message of the same type replaces the older one.
 */
package app.util;

import util.StringUtils;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.RemoteViews;

import base.Logger;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.entity.PushBean;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.PromotionData;
import com.jalladex.custom.ui.activity.HomePageActivity;
import com.jalladex.custom.ui.activity.MovieDetailActivity;
import com.jalladex.custom.ui.activity.PromotionDetailActivity;

public class NotificationHelper {

    /**
     * pushBean supplies the title and content and is read on every path that posts, so it must not
     * be null there; only typePage "1" to "5" can build an intent, so "6", unknown or empty values
     * post nothing.
     */
    public static void notifyPush(Context context, PushBean pushBean, String typePage) {
        int notifyId = 0;
        Intent intent = null;

        // A count of zero means no activity of the app is open, so the restart path is taken
        // instead of opening an activity directly.
        int acountActiviy = ActivityStack.getActivityCount();
        if (acountActiviy == 0) {
            sendRestartNotification(context, pushBean);
        } else {


            // 1000 stays only when typePage is empty, and then no intent is built, so nothing is
            // posted.
            notifyId = 1000;
            if (StringUtils.isNotEmpty(typePage)) {

                if (typePage.equals("1")) {
                    //首页
                    notifyId = 1;
                    // This default intent remains when no cinema is cached, so the home page still
                    // opens, but without the push payload.
                    intent = new Intent(context, HomePageActivity.class);
                    intent.putExtra("HOME_INDEX", 0);
                    //首页，注意，需要根据推送配置，而不都是推送内容（指定影院且选中了所需推送的影院）
                    CinemaData currentCinema = AppContext.getInstance().cache
                            .getCinema();
                    if (currentCinema != null) {
                        String currentCinemaId = currentCinema.id;
                        Logger.e("JIGUANG-Example",
                                "showSysDialog [MyReceiver] showSysDialog ============ currentCinemaId = "
                                        + currentCinemaId);
                        // cinema_all "1" targets every cinema: the bean is passed in the intent
                        // and also stored on AppContext for the home page.
                        if (pushBean != null
                                && pushBean.cinema_all.equals("1")) {
                            //所有影院
                            intent = new Intent(context, HomePageActivity.class);
                            intent.putExtra("HOME_INDEX", 0);
                            //将pushBean传递过去
                            intent.putExtra("pushbean", pushBean);
                            AppContext.getInstance().pushBean = pushBean;
                            //是否通知打开的activity
                            intent.putExtra("notification", true);
                        } else if (pushBean != null && pushBean.cinema_include != null) {
                            //指定影院
                            intent = null;
                            // From here the intent stays null unless the cached cinema id appears
                            // in cinema_include; with no match no notification is posted.
                            int size = pushBean.cinema_include.size();
                            for (int i = 0; i < size; i++) {

                                // A match rebuilds the intent; a duplicate id in the list just
                                // rebuilds it again with the same extras.
                                if (pushBean.cinema_include.get(i).equals(currentCinemaId)) {
                                    intent = new Intent(context, HomePageActivity.class);
                                    intent.putExtra("HOME_INDEX",
                                            0);
                                    //将pushBean传递过去
                                    intent.putExtra("pushbean", pushBean);
                                    AppContext.getInstance().pushBean = pushBean;
                                    //是否通知打开的activity
                                    intent.putExtra("notification", true);
                                }
                            }

                        } else {
                            // Neither all cinemas nor a cinema list: open the home page without
                            // passing the bean.
                            intent = new Intent(context, HomePageActivity.class);
                            intent.putExtra("HOME_INDEX", 0);
                            //是否通知打开的activity
                            intent.putExtra("notification", true);


                        }
                    }

                } else if (typePage.equals("2")) {
                    //活动

                    notifyId = 2;

                    // The promotion page gets a PromotionData holding only the push URL.
                    intent = new Intent(context, PromotionDetailActivity.class);
                    PromotionData promotionData = new PromotionData();
                    promotionData.promotion_url = pushBean.url;
                    intent.putExtra("PROMOTION_DETAIL", promotionData);
                } else if (typePage.equals("3")) {

                    notifyId = 3;


                    intent = new Intent(context, HomePageActivity.class);
                    intent.putExtra("HOME_INDEX", 0);


                } else if (typePage.equals("4")) {
                    notifyId = 4;


                    intent = new Intent(context, HomePageActivity.class);
                    intent.putExtra("HOME_INDEX", 0);

                } else if (typePage.equals("5")) {
                    notifyId = 5;

                    //电影
                    intent = new Intent(context, MovieDetailActivity.class);
                    // Only the first movie id is used; movie_id must hold at least one entry or
                    // get(0) throws.
                    intent.putExtra("MOVIE_ID", pushBean.movie_id.get(0));

                } else if (typePage.equals("6")) {
                    // Type 6 sets an id but no intent, so nothing is posted for it.
                    notifyId = 6;

                } else {
                    notifyId = 0;
                }

            }

            if (intent != null) {

                Notification.Builder builderka = new Notification.Builder(
                        context);

                // Every posted intent carries notification=true, including branches that did not
                // set it above.
                intent.putExtra("notification", true);
                // With request code 0 and FLAG_UPDATE_CURRENT, an existing pending intent for the
                // same activity is reused and its extras are replaced by these.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);


                builderka.setContentIntent(pendingIntent);
                builderka.setContentTitle(pushBean.title);// 设置通知标题
                builderka.setContentText(pushBean.content);
                // （小图标）
                builderka.setSmallIcon(R.drawable.ic_launcher);
                // 设置通知发生的时间
                builderka.setWhen(System.currentTimeMillis());
                // 设置点击之后Notification自动消除
                builderka.setAutoCancel(true);
                builderka
                        .setDefaults(Notification.DEFAULT_SOUND);
                builderka.setLights(Color.GREEN, 1000, 1000);
                Notification notification = builderka.getNotification();


                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                NotificationManager manager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Notifying with an id already in use replaces that notification, so one entry is
                // kept per page type.
                manager.notify(notifyId, notification);

            }

        }


    }

    /**
     * typePage only chooses the notification id; the tap always opens PromotionDetailActivity.
     */
    public static void showCustomNotification(Context context, String title, String content, String typePage) {
        int id = 0;
        // Null or empty gives 1000; an unknown value keeps 0.
        if (typePage == null || typePage.equals("")) {
            id = 1000;
        } else {
            if (typePage.equals("1")) {
                //首页
                id = 1;
            } else if (typePage.equals("2")) {
                //活动
                id = 2;
            } else if (typePage.equals("3")) {
                id = 3;

            } else if (typePage.equals("4")) {
                id = 4;

            } else if (typePage.equals("5")) {
                id = 5;
                //电影
            } else if (typePage.equals("6")) {
                id = 6;
            } else {

            }

        }

        // The layout gets the launcher icon and fixed title and body text; the title and content
        // arguments go to the builder's own title and text.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.customer_notitfication_layout);
        contentView.setImageViewResource(R.id.icon, R.drawable.ic_launcher);
        contentView.setTextViewText(R.id.title, "自定义通知标题");
        contentView.setTextViewText(R.id.text, "dssafsfsafsadfasdfasdfasfa"
                + "自定义通知内容自定义通知内容自定义通知内容自定义通知内容自定义通知内容自定义通知内容"
                + "自定义通知内容自定义通知内容");


        Notification.Builder builder = new Notification.Builder(
                context);
        Intent intent = new Intent(context, PromotionDetailActivity.class);
        intent.putExtra("notification", true);

        // Same request code and flag as in notifyPush, so this shares its pending intent with any
        // other notification opening PromotionDetailActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 3.通知栏中Notification的内容对象属性设置：通知标题、内容区文本、通知小图标
        // 注：通知栏中Notification的内容对象的属性设置都可在类Notification里面找到
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(title);// 设置通知标题
        builder.setContentText(content);
        // 设置通知的显示图标
        // （缩放）
        builder.setLargeIcon(BitmapFactory.decodeResource(context
                .getResources(), R.drawable.ic_launcher));
        // （小图标）
        builder.setSmallIcon(R.drawable.ic_launcher);
        // 设置通知发生的时间
        builder.setWhen(System.currentTimeMillis());
        // 设置点击之后Notification自动消除
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setLights(Color.GREEN, 1000, 1000);


        // setContent makes the RemoteViews layout the notification's displayed view.
        builder.setContent(contentView);
        Notification notification = builder.getNotification();
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;


        NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses the same id space as notifyPush, so it replaces a push notification of the same
        // page type.
        manager.notify(id, notification);


    }

    /**
     * object supplies title and content and must not be null.
     */
    public static void sendRestartNotification(Context context, PushBean object) {
        // 1.创建一个自定义的Notification.Builder的Intent
        Intent intent = new Intent("restart_app");
        Notification.Builder builderka = new Notification.Builder(
                context);

        intent.putExtra("notification", true);
        // A broadcast pending intent: tapping sends the "restart_app" action to any receiver
        // registered for it instead of opening an activity.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        builderka.setContentIntent(pendingIntent);
        builderka.setContentTitle(object.title);// 设置通知标题
        builderka.setContentText(object.content);
        // （小图标）
        builderka.setSmallIcon(R.drawable.ic_launcher);
        // 设置通知发生的时间
        builderka.setWhen(System.currentTimeMillis());
        // 设置点击之后Notification自动消除
        builderka.setAutoCancel(true);
        builderka
                .setDefaults(Notification.DEFAULT_SOUND);
        builderka.setLights(Color.GREEN, 1000, 1000);
        Notification notification = builderka.getNotification();


        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // The fixed id 300 keeps at most one restart notification; each new one replaces the last.
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //这个为默认的ID
        manager.notify(300, notification);
    }
}
