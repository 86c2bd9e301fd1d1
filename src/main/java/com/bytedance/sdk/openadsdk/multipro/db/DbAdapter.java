package com.bytedance.sdk.openadsdk.multipro.db;

import com.bytedance.sdk.openadsdk.multipro.provider.ProviderClient;

/** The ad SDK's database, under the name the web cache calls it by. */
public class DbAdapter extends ProviderClient {
}
