CREATE TABLE secret (
 secret_id TEXT, content TEXT, image_url TEXT,
 liked_count INTEGER, disliked_count INTEGER, comment_count INTEGER,
 liked_by_cur_user INTEGER, disliked_by_cur_user INTEGER,
 subscribed INTEGER, blocked INTEGER, allow_conversation INTEGER,
 floor INTEGER, sort INTEGER, has_prev INTEGER, has_next INTEGER,
 is_author INTEGER, strangerEnabled INTEGER, can_comment_reason INTEGER,
 image TEXT, thumbnail TEXT, images TEXT, mobileThumbnails TEXT,
 author_org TEXT, author_scoped_user TEXT, is_from_friend INTEGER,
 distance TEXT, circle_id TEXT, display_reason INTEGER, follow INTEGER
);
CREATE TABLE circle (
 circle_id TEXT, circle_name TEXT, circle_status TEXT, circle_type TEXT,
 org_type TEXT, join_count INTEGER, subscription_count INTEGER
);
CREATE TABLE org_category (
 org_id TEXT, category_id TEXT, relation INTEGER
);
CREATE TABLE survey (
 survey_id TEXT, circle_id TEXT, author_org TEXT, options TEXT, content TEXT
);
CREATE TABLE secret_survey (
 survey_id TEXT, circle_id TEXT, author_org TEXT, options TEXT, content TEXT, voteSum INTEGER
);
CREATE TABLE topic (
 id TEXT, name TEXT, image_url TEXT
);
CREATE TABLE draft (
 id TEXT, content TEXT
);
CREATE TABLE chat (
 id TEXT, extra TEXT
);
CREATE TABLE chat_message (
 uniseq INTEGER, msg_id TEXT, local_id TEXT, chat_id TEXT, msg_time INTEGER,
 status INTEGER, type INTEGER, scope_user TEXT, extra TEXT,
 from_login_user INTEGER, liked_by_cur_user INTEGER, liked_count INTEGER, vip INTEGER
);
CREATE TABLE chat_session (
 session_id TEXT, type INTEGER, page_flag INTEGER, last_update_time INTEGER, unread_count INTEGER
);
CREATE TABLE notification (
 read INTEGER, notification_type INTEGER, ref_id TEXT
);
CREATE TABLE secret_notification (
 secret_id TEXT, num_about_like INTEGER, num_about_comment INTEGER, num_about_reply INTEGER,
 login_scoped_user TEXT
);
CREATE TABLE survey_notification (
 survey_id TEXT, survey TEXT, message TEXT
);
CREATE TABLE circle_change_notification (
 circle_id TEXT PRIMARY KEY, messages TEXT
);
CREATE TABLE guidance (
 guidance_id TEXT, content TEXT, brief_content TEXT, image_url TEXT, display_position INTEGER
);
CREATE TABLE promotion (
 promotion_id TEXT, share_content TEXT, content TEXT, reason TEXT, display_position INTEGER,
 url TEXT, open_interior INTEGER, share_path TEXT, image TEXT, share_image TEXT,
 avatar TEXT, shareable INTEGER, promationType TEXT, titleName TEXT
);
CREATE TABLE feed (
 id INTEGER PRIMARY KEY AUTOINCREMENT, feed_type TEXT, feed_type_id TEXT, item_type TEXT,
 extra TEXT, order_time INTEGER, source TEXT, display_reason TEXT, scoped_user TEXT
);
CREATE TABLE feed_module (
 page_id TEXT PRIMARY KEY, feed_type TEXT, feed_type_id TEXT, subject_type TEXT,
 count INTEGER, page_mark INTEGER, timestamp INTEGER, min_time INTEGER, max_time INTEGER,
 extra TEXT
);
CREATE TABLE comment (
 comment_id TEXT, secret_id TEXT, list_type TEXT, position INTEGER, extra TEXT
);
CREATE TABLE sys_notification (
 id TEXT PRIMARY KEY, title TEXT, content TEXT, read INTEGER, create_time INTEGER, url TEXT
);
