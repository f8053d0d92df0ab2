// Stand-in server (not the real one): accounts. Image and SMS codes (printed to the log), register,
// password/SMS login, password reset, and the user profile (userinfo/user_info).
package stubserver

object AccountRoutes : RouteArea {
    override fun routes(): Map<String, Handler> = mapOf(
        "user/get_vscode" to ::imageCode,
        "user/send_sms_code" to ::smsCode,
        "user/user_register" to ::register,
        "user/password_login" to ::passwordLogin,
        "user/sms_login" to ::smsLogin,
        "user/forget_password" to ::forgetPassword,
        "userinfo/user_info" to ::userInfo
    )

    private val phonePattern = Regex("1\\d{10}")

    /** GET or POST, query/fields app-key, phone: answers a PNG of a new 4-digit code for that phone. */
    private fun imageCode(call: Call): Reply {
        val phone = call.field("phone")
        if (!phonePattern.matches(phone)) return Reply.fail("手机号格式不正确")
        return Reply.bytes("image/png", Captcha.png(call.store.issueImageCode(phone)))
    }

    /** app-key, phone: issues a 6-digit SMS code (printed, as there is no phone). */
    private fun smsCode(call: Call): Reply {
        val phone = call.field("phone")
        if (phone.isEmpty()) return Reply.fail("请输入手机号")
        if (!phonePattern.matches(phone)) return Reply.fail("手机号格式不正确")
        call.store.issueSmsCode(phone)
        return Reply.ok(msg = "验证码已发送")
    }

    /** user_name, phone, img_code, sms_code, user_password, join_mt_number (optional), is_check. */
    private fun register(call: Call): Reply {
        val store = call.store
        val phone = call.field("phone")
        val name = call.field("user_name")
        val password = call.field("user_password")
        val inviteNumber = call.field("join_mt_number")
        when {
            name.isEmpty() -> return Reply.fail("请输入用户名")
            phone.isEmpty() -> return Reply.fail("请输入手机号")
            !phonePattern.matches(phone) -> return Reply.fail("手机号格式不正确")
            password.isEmpty() -> return Reply.fail("请输入登录密码")
            call.field("is_check") != "1" -> return Reply.fail("请阅读并同意用户协议和隐私协议")
            store.userByPhone(phone) != null -> return Reply.fail("该手机号已注册")
        }
        store.checkCodes(phone, call.field("img_code"), call.field("sms_code"))?.let { return Reply.fail(it) }
        val inviter = if (inviteNumber.isEmpty()) null else store.userByMtNumber(inviteNumber) ?: return Reply.fail("邀请码不存在")
        store.spendCodes(phone)
        val user = store.addUser(phone, name, password, inviter)
        store.wallet.earnFor(user, "register")
        inviter?.let { store.wallet.earnFor(it, "invitation") }
        return loggedIn(store, user, "注册成功")
    }

    /** phone, password. */
    private fun passwordLogin(call: Call): Reply {
        val phone = call.field("phone")
        val password = call.field("password")
        if (phone.isEmpty()) return Reply.fail("请输入手机号")
        if (password.isEmpty()) return Reply.fail("请输入密码")
        val user = call.store.userByPhone(phone)
        if (user == null || !call.store.passwordMatches(user, password)) return Reply.fail("手机号或密码错误")
        return loggedIn(call.store, user, "登录成功")
    }

    /** phone, img_code, sms_code. */
    private fun smsLogin(call: Call): Reply {
        val phone = call.field("phone")
        if (!phonePattern.matches(phone)) return Reply.fail("手机号格式不正确")
        call.store.checkCodes(phone, call.field("img_code"), call.field("sms_code"))?.let { return Reply.fail(it) }
        val user = call.store.userByPhone(phone) ?: return Reply.fail("该手机号未注册")
        call.store.spendCodes(phone)
        return loggedIn(call.store, user, "登录成功")
    }

    /** phone, img_code, sms_code, new_password: sets the password and ends the user's sessions. */
    private fun forgetPassword(call: Call): Reply {
        val store = call.store
        val phone = call.field("phone")
        val password = call.field("new_password")
        if (!phonePattern.matches(phone)) return Reply.fail("手机号格式不正确")
        if (password.isEmpty()) return Reply.fail("请输入新密码")
        val user = store.userByPhone(phone) ?: return Reply.fail("该手机号未注册")
        store.checkCodes(phone, call.field("img_code"), call.field("sms_code"))?.let { return Reply.fail(it) }
        store.spendCodes(phone)
        store.setPassword(user, password)
        store.closeSessions(user)
        return Reply.ok(msg = "密码已修改，请重新登录")
    }

    /** member_user_id: "" (or the caller's own id) for the caller's profile, else that user's. Needs a token. */
    private fun userInfo(call: Call): Reply = call.withUser { me ->
        val store = call.store
        val id = call.field("member_user_id")
        val user = if (id.isEmpty()) me else id.toIntOrNull()?.let { store.users[it] } ?: return@withUser Reply.fail("用户不存在")
        Reply.ok(
            linkedMapOf(
                "my_follow" to if (store.isFollowing(me, user)) "1" else "0",
                "user_info" to profile(call, user),
                "is_self" to if (user.id == me.id) "1" else "0"
            ), "获取成功"
        )
    }

    /** UserInfoEntity.UserInfo: every field a string. */
    fun profile(call: Call, u: User): Map<String, String> = linkedMapOf(
        "background_img" to call.store.videos.fileUrl(call, u.backgroundImg),
        "company_name" to u.companyName,
        "fans_count" to call.store.fansCount(u).toString(),
        "follow_count" to call.store.followCount(u).toString(),
        "user_integral" to u.integral.toString(),
        "id" to u.id.toString(),
        "identity" to u.identity,
        "isauthentication" to u.isauthentication,
        "mt_number" to u.mtNumber,
        "status" to u.status,
        "is_real" to u.isReal,
        "user_headerimg" to call.store.videos.fileUrl(call, u.headerImg),
        "user_Stringegral" to u.integral.toString(),
        "user_money" to money(u.moneyCents),
        "user_name" to u.userName,
        "user_sign" to u.userSign,
        "ali_user_id" to u.aliUserId,
        "company_id" to u.companyId
    )

    /** LoginOkEntity / RegisterOkEntity: data {token, sign}. */
    private fun loggedIn(store: Store, user: User, msg: String): Reply {
        val token = store.openSession(user)
        return Reply.ok(linkedMapOf("token" to token, "sign" to store.sessions.getValue(token).sign), msg)
    }
}
