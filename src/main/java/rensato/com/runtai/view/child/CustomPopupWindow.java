/*
 * Shows a match-parent bottom popup where the user picks a product variant and a quantity, then
 * either adds it to the cart or starts an order. The constructor inflates the layout, binds views
 * and listeners in iniView, then turns the product detail data into SpecBean groups of
 * SpecItemBean entries for the RecyclerView adapter in initData. Selection lives in the isSelected
 * flags of specBeenList. The item-click listener updates the price label and image from those
 * flags, and the confirm button copies the selected item into orderGoodsBean. The price label acts
 * as the gate: a value above zero enables the quantity editor, and the flag passed to
 * showPopupWindow picks the cart path or the order path.
 */
package rensato.com.runtai.view.child;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rensato.com.runtai.R;
import rensato.com.runtai.manager.EventMessage;
import rensato.com.runtai.utils.LoginUtil;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.utils.SoftKeyBoardHelper;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.cart.bean.AddCartResultDataBean;
import rensato.com.runtai.view.child.adapter.GoodsDetailPopupWinAdapter;
import rensato.com.runtai.view.child.bean.GoodsDetailDataBean;
import rensato.com.runtai.view.child.bean.OrderGoodsBean;
import rensato.com.runtai.view.child.bean.SpecBean;
import rensato.com.runtai.view.child.bean.SpecItemBean;
import rensato.com.runtai.view.customview.EditTextWithBt;
import rensato.com.runtai.view.mine.child.LoginCodeActivity;

/** 描述:商品详情底部popupwindow */
public class CustomPopupWindow extends PopupWindow {
	/**
	 * Root of the inflated layout; every findViewById in iniView goes through it, so it must be
	 * assigned before iniView runs.
	 */
	private final View content;
	private RecyclerView rv_popup_goods_detail;
	private Activity activity;
	private RelativeLayout popup_goods_detail_dismiss;
	/**
	 * One SpecBean per sales value group, each holding its selectable items. The items' isSelected
	 * flags are the only selection state, read by the click listener and by the confirm button.
	 */
	private List<SpecBean> specBeenList = new ArrayList<>();
	private GoodsDetailPopupWinAdapter goodsDetailPopupWinAdapter;
	private GoodsDetailDataBean.DataBean data;
	/**
	 * Its stock is the upper bound for the quantity editor and for the keyboard-hide clamping.
	 */
	private GoodsDetailDataBean.DataBean.PmsProductBean pmsProduct; // 商品详情实例
	/**
	 * Passed to startActivityForResult when the order screen opens, so the host activity can match
	 * the result in onActivityResult; getRequestCode exposes the same value.
	 */
	public static final int REQUEST_CODE = 10101;
	private TextView popwin_goods_detail_goods_price;
	private EditTextWithBt etwb_goods_detail_popup_win;

	/**
	 * Recreated in initData with product-level fields; the variant fields and the count are filled
	 * in only when the confirm button is pressed.
	 */
	private OrderGoodsBean orderGoodsBean;
	private Button bt_goods_detail_popup_win;
	/**
	 * Scratch list rebuilt on each item click, holding "group/index" strings for the selected
	 * items of the clicked group; only its last entry is read.
	 */
	private List<String> hasPrice = new ArrayList<>();
	private ImageView iv_goodsImage;
	private ImageView iv_popwin_goods_detail_company_vip;
	private TextView popwin_goods_detail_goods_name;
	/**
	 * Set by showPopupWindow: 0 sends the confirm button down the add-to-cart path, and any other
	 * value opens the order screen.
	 */
	private int flag;

	public CustomPopupWindow(final Activity activity, GoodsDetailDataBean.DataBean data) {
		this.activity = activity;
		this.data = data;

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		content = inflater.inflate(R.layout.popwin_menu_goods_detail, null);
		this.setContentView(content);

		this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
		this.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);

		// Focus lets the quantity field take keyboard input and lets the back key reach the popup;
		// outside touches can dismiss it.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();

		// A background drawable is needed for outside touches and back presses to dismiss a
		// PopupWindow on older platform versions; a transparent one keeps the layout's own look.
		ColorDrawable dw = new ColorDrawable(0x0000000);
		this.setBackgroundDrawable(dw);

		this.setAnimationStyle(R.style.popupAnimation);

		// Order matters: initData writes into the views that iniView looks up, so swapping these
		// calls would hit null fields.
		iniView();
		initData(data);
	}

	/**
	 * Looks up the child views, then wires the dismiss area, the confirm button, the quantity
	 * change listener and the keyboard listener.
	 */
	private void iniView() {
		popup_goods_detail_dismiss = (RelativeLayout) content.findViewById(R.id.popup_goods_detail_dismiss);
		rv_popup_goods_detail = (RecyclerView) content.findViewById(R.id.rv_popup_goods_detail);
		popwin_goods_detail_goods_price = content.findViewById(R.id.popwin_goods_detail_goods_price);
		etwb_goods_detail_popup_win = content.findViewById(R.id.etwb_goods_detail_popup_win);
		bt_goods_detail_popup_win = content.findViewById(R.id.bt_goods_detail_popup_win);
		iv_goodsImage = content.findViewById(R.id.iv_goodsImage);
		iv_popwin_goods_detail_company_vip = content.findViewById(R.id.iv_popwin_goods_detail_company_vip);
		popwin_goods_detail_goods_name = content.findViewById(R.id.popwin_goods_detail_goods_name);
		popup_goods_detail_dismiss.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (isShowing()) {
					dismiss();
				}
			}
		});

		// Confirm button: checks the price gate, normalises the quantity, copies the selected
		// variant into orderGoodsBean, then either adds to the cart or opens the order screen.
		bt_goods_detail_popup_win.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SetTextI18n") @Override public void onClick(View v) {

				// The label reads "0" when the clicked group has no selected item, so a
				// non-positive value means no variant is chosen.
				if (Double.parseDouble(popwin_goods_detail_goods_price.getText().toString()) <= 0) {

					ToastUtil.showToast("请先选择商品规格！", activity);
				} else {

					// Text beyond int range counts as over stock, as when the keyboard hides.
					if (!TextUtils.isEmpty(etwb_goods_detail_popup_win.getEditText()) && !isInt(etwb_goods_detail_popup_win.getEditText())) {
						etwb_goods_detail_popup_win.setEditText("" + pmsProduct.getStock());
					}
					// Cart path; unlike the order path it rejects an empty or zero quantity before
					// anything else.
					if (flag == 0) {
						if (etwb_goods_detail_popup_win.getEditText().isEmpty() || Integer.parseInt(etwb_goods_detail_popup_win.getEditText()) <= 0) {
							ToastUtil.showToast("请先选择商品规格！", activity);
							return;
						}
						String productNum = etwb_goods_detail_popup_win.getEditText();
						// The count is only overwritten by a positive number; otherwise
						// orderGoodsBean keeps the count it already had.
						if (productNum != null && !TextUtils.isEmpty(productNum) && Integer.parseInt(productNum) > 0) {
							orderGoodsBean.setCount(Integer.parseInt(productNum));
						}
						// When several items are selected, the last selected one visited wins;
						// sp1Id is the id of that item's group.
						for (int j = 0; j < specBeenList.size(); j++) {
							for (int i = 0; i < specBeenList.get(j).getSpecList().size(); i++) {
								if (specBeenList.get(j).getSpecList().get(i).isSelected()) {
									orderGoodsBean.setSpecName(specBeenList.get(j).getSpecName());
									orderGoodsBean.setSp2Id(specBeenList.get(j).getSpecList().get(i).getSpecId());
									orderGoodsBean.setProductId(specBeenList.get(j).getSpecList().get(i).getProductId());
									orderGoodsBean.setPicUrl(specBeenList.get(j).getSpecList().get(i).getImgUrl());
									orderGoodsBean.setSp1Id(specBeenList.get(j).getSp1Id());
								}
							}
						}
						//添加到购物车
						if (!LoginUtil.cheakLogin(activity)) {
							Intent intent = new Intent(activity, LoginCodeActivity.class);
							activity.startActivity(intent);
						} else {
							addCart(orderGoodsBean);
						}
					} else {
						// Order path: unlike the cart path it also copies the item's display name
						// and price, but not sp1Id.
						String productNum = etwb_goods_detail_popup_win.getEditText();
						if (productNum != null && !TextUtils.isEmpty(productNum) && Integer.parseInt(productNum) > 0) {
							orderGoodsBean.setCount(Integer.parseInt(productNum));
						}
						// The selected item goes into the order; the price gate above ensures one is selected.
						for (int j = 0; j < specBeenList.size(); j++) {
							for (int i = 0; i < specBeenList.get(j).getSpecList().size(); i++) {
								if (specBeenList.get(j).getSpecList().get(i).isSelected()) {
									orderGoodsBean.setSpecName(specBeenList.get(j).getSpecName());
									orderGoodsBean.setSpecValue(specBeenList.get(j).getSpecList().get(i).getItemName());
									orderGoodsBean.setGoodsPrice(specBeenList.get(j).getSpecList().get(i).getItemPrice());
									orderGoodsBean.setSp2Id(specBeenList.get(j).getSpecList().get(i).getSpecId());
									orderGoodsBean.setProductId(specBeenList.get(j).getSpecList().get(i).getProductId());
									orderGoodsBean.setPicUrl(specBeenList.get(j).getSpecList().get(i).getImgUrl());
								}
							}
						}
						//数据存储在orderGoodsBean内，跳转到订单界面
						dismiss();
						Intent intent = new Intent(activity, EnterOrderActivity.class);
						intent.putExtra("orderGoodsBean", orderGoodsBean);
						// The result comes back to the host activity's onActivityResult, not to
						// this popup; the options bundle is null.
						activity.startActivityForResult(intent, REQUEST_CODE, null);
					}
				}
			}
		});
		// Gives live feedback while typing. With stock 5, "5" shows the plus button as disabled,
		// "7" does the same and adds a stock toast, "1" shows the minus button as disabled, and
		// "3" shows both buttons as active. Non-integer text, including numbers past int range,
		// only shows the stock toast. Nothing happens while the text is empty or before initData
		// has set pmsProduct.
		etwb_goods_detail_popup_win.setOnChangeLisener(new EditTextWithBt.OnChangeLisener() {
			private EditTextWithBt editTextWithBt;

			@Override
			public void onChange(String str, View view) {
				editTextWithBt = (EditTextWithBt) view;

				if (!TextUtils.isEmpty(str) && pmsProduct != null) {
					if (isInt(str)) {
						if (Integer.parseInt(str) >= pmsProduct.getStock()) {
							editTextWithBt.setBtRightBackground(R.drawable.add_enabled);
							if (Integer.parseInt(str) > pmsProduct.getStock()) {
								ToastUtil.showToast("该商品库存最大为：" + pmsProduct.getStock(), activity);
							}
						} else {
							editTextWithBt.setBtRightBackground(R.drawable.add);
						}
						if (Integer.parseInt(str) <= 1) {
							editTextWithBt.setBtLeftBackground(R.drawable.cut_enabled);
							if (Integer.parseInt(str) < 1) {
								ToastUtil.showToast("最少购买一件.，如有需求，请删除商品", activity);
							}
						} else {
							editTextWithBt.setBtLeftBackground(R.drawable.cut);
						}
					} else {
						ToastUtil.showToast("该商品库存最大为：" + pmsProduct.getStock(), activity);
					}
				}
			}
		});
		// Registered once here; the callback reads pmsProduct only when the keyboard hides, which
		// is after initData has run.
		setSoftInputListener();
	}

	/**
	 * 添加到购物车
	 */
	private void addCart(OrderGoodsBean orderGoodsBean) {
		// All form values are sent as strings. The token comes from shared preferences and is an
		// empty string when none is stored; sp1 carries the group name and sp2Id carries the item
		// id.
		Map<String, Object> map = new HashMap<>();
		map.put("token", String.valueOf(SPUtils.get(activity, "user_token", "")));
		map.put("productId", String.valueOf(orderGoodsBean.getProductId()));
		map.put("quantity", String.valueOf(orderGoodsBean.getCount()));
		map.put("sp1Id", String.valueOf(orderGoodsBean.getSp1Id()));
		map.put("sp1", String.valueOf(orderGoodsBean.getSpecName()));
		map.put("sp2Id", String.valueOf(orderGoodsBean.getSp2Id()));
		OkHttp3Utils.getInstance(activity).doPost("https://www.shop.example/mall/cart/addCart", null, map, new OkHttp3Utils.NetCallback() {
			// Failures are logged and the message is toasted; the popup stays open.
			@Override public void onFailure(int code, String msg) {
				Log.e("devtag", "code1:" + code + ",msg:" + msg);
				ToastUtil.showToast(msg, activity);
			}

			// Two layers are checked: the callback code must be 0, and then the parsed body's own
			// code decides between success and showing the server message.
			@Override public void onSuccess(int code, String msg) {
				Log.e("devtag", "code2:" + code + ",msg:" + msg);
				if (code == 0) {
					AddCartResultDataBean addCartResultDataBean = JSONObject.parseObject(msg, AddCartResultDataBean.class);
					if (addCartResultDataBean != null) {
						if (addCartResultDataBean.getCode() == 10000) {
							// Dismissing and posting the event are run through runOnUiThread
							// because dismiss changes the window.
							activity.runOnUiThread(new Runnable() {
								@Override public void run() {
									dismiss();
									ToastUtil.showToast("加入购车成功！", activity);
									// Posts an event so that subscribers can react to a successful
									// add.
									EventMessage eventMessage = new EventMessage(16, "addCart");
									EventBus.getDefault().post(eventMessage);
								}
							});
						} else {
							ToastUtil.showToast(addCartResultDataBean.getMsg(), activity);
						}
					} else {
						ToastUtil.showToast("服务器返回错误", activity);
					}
				} else {
					ToastUtil.showToast("网络请求失败", activity);
				}
			}

			// Left empty because this request returns no image.
			@Override public void loadImage(Bitmap bitmap) {

			}
		});
	}

	/**
	 * Builds all selection state from the detail data. It needs at least one group with at least
	 * one item, because it then reads the first item for the image, the starting price and the
	 * default selection.
	 */
	private void initData(GoodsDetailDataBean.DataBean data) {
		// Clearing instead of replacing keeps the same list instance, which the adapter created
		// below also holds.
		if (specBeenList != null) {
			specBeenList.clear();
		} else {
			specBeenList = new ArrayList<>();
		}
		orderGoodsBean = new OrderGoodsBean();
		//第一个recycleView中的数据处理
		pmsProduct = data.getPmsProduct();
		// The quantity widget is capped at the product's stock.
		etwb_goods_detail_popup_win.setMaxValue(pmsProduct.getStock());
		popwin_goods_detail_goods_name.setText(pmsProduct.getName());

		orderGoodsBean.setGoodsName(pmsProduct.getName());
		orderGoodsBean.setStock(pmsProduct.getStock());
		orderGoodsBean.setUsePointLimit(pmsProduct.getUsePointLimit());
		orderGoodsBean.setTransfee(pmsProduct.getTransfee());

		List<GoodsDetailDataBean.DataBean.SalesValueVosBean> salesValueVos = data.getSalesValueVos();

		// Each sales value group becomes a SpecBean; for example, two groups with three properties
		// each give two SpecBeans of three SpecItemBeans.
		for (int i = 0; i < salesValueVos.size(); i++) {

			List<GoodsDetailDataBean.DataBean.SalesValueVosBean.SalesPropertiesBean> salesProperties = salesValueVos.get(i).getSalesProperties();
			List<SpecItemBean> specList = new ArrayList<>();
			for (int j = 0; j < salesProperties.size(); j++) {
				SpecItemBean specItemBean = new SpecItemBean();
				// A stored, non-empty enterprise certification switches every item to the
				// promotion price; otherwise the sales price is used.
				if (SPUtils.contains(activity, "enterprise_certification") && !TextUtils.isEmpty((String) SPUtils.get(activity, "enterprise_certification", ""))) {
					//显示企业价
					specItemBean.setItemPrice(salesProperties.get(j).getPromotionPrice());
				} else {
					//显示销售价
					specItemBean.setItemPrice(salesProperties.get(j).getSalesPrice());
				}
				specItemBean.setItemName(salesProperties.get(j).getInputListName());
				specItemBean.setSpecId(salesProperties.get(j).getId());
				specItemBean.setProductId(salesProperties.get(j).getProductId());
				specItemBean.setImgUrl(salesProperties.get(j).getImgUrl());

				specList.add(specItemBean);
			}
			SpecBean specBean = new SpecBean();
			specBean.setSpecName(salesValueVos.get(i).getOneName());
			specBean.setSp1Id(salesValueVos.get(i).getId());
			specBean.setSpecList(specList);
			specBeenList.add(specBean);
		}

		// The first item of the first group supplies the initial image; the placeholder shows
		// while it loads.
		Glide.with(activity).load(specBeenList.get(0).getSpecList().get(0).getImgUrl()).placeholder(R.drawable.zhanweitu).into(iv_goodsImage);

		// Two fixed decimals, for example 12.5 becomes "12.50"; the confirm button later parses
		// this text back with Double.parseDouble.
		DecimalFormat df = new DecimalFormat("0.00");
		popwin_goods_detail_goods_price.setText("" + df.format(specBeenList.get(0).getSpecList().get(0).getItemPrice()));

		if (SPUtils.contains(activity, "enterprise_certification") && !TextUtils.isEmpty((String) SPUtils.get(activity, "enterprise_certification", ""))) {
			iv_popwin_goods_detail_company_vip.setVisibility(View.VISIBLE);
		} else {
			iv_popwin_goods_detail_company_vip.setVisibility(View.GONE);
		}

		//默认第一个规格第一个item被选中
		specBeenList.get(0).getSpecList().get(0).setSelected(true);

		//立即购买和加入购物车权限设置
		setEditTextButtonState(popwin_goods_detail_goods_price.getText().toString());

		// The adapter gets the same list instance, so changing selection flags and calling
		// notifyDataSetChanged is enough to redraw.
		rv_popup_goods_detail.setLayoutManager(new LinearLayoutManager(activity));

		goodsDetailPopupWinAdapter = new GoodsDetailPopupWinAdapter(activity, specBeenList);
		rv_popup_goods_detail.setAdapter(goodsDetailPopupWinAdapter);
		// pos is the group index and index is the item index within that group.
		goodsDetailPopupWinAdapter.setOnItemClickListener(new GoodsDetailPopupWinAdapter.OnItemClickListener() {
			@SuppressLint("SetTextI18n")
			@Override
			public void itemClickListener(View view, int pos, int index) {
				if (hasPrice != null) {
					hasPrice.clear();
				}
				// Clicking a selected item deselects it. Clicking any other item selects it and
				// clears every item in the other groups, while other selections in the same group
				// stay.
				if (view.isSelected()) {
					specBeenList.get(pos).getSpecList().get(index).setSelected(false);
				} else {
					specBeenList.get(pos).getSpecList().get(index).setSelected(true);
					DecimalFormat df = new DecimalFormat("0.00");

					popwin_goods_detail_goods_price.setText("" + df.format(specBeenList.get(pos).getSpecList().get(index).getItemPrice()));
					Glide.with(activity).load(specBeenList.get(pos).getSpecList().get(index).getImgUrl()).placeholder(R.drawable.zhanweitu).into(iv_goodsImage);
					orderGoodsBean.setPicUrl(specBeenList.get(pos).getSpecList().get(index).getImgUrl());
					for (int i = 0; i < specBeenList.size(); i++) {
						for (int j = 0; j < specBeenList.get(i).getSpecList().size(); j++) {
							if (i != pos) {
								specBeenList.get(i).getSpecList().get(j).setSelected(false);
							}
						}
					}
				}

				goodsDetailPopupWinAdapter.notifyDataSetChanged();

				//遍历集合，并对集合内的数据赋值
				for (int i = 0; i < specBeenList.get(pos).getSpecList().size(); i++) {
					if (specBeenList.get(pos).getSpecList().get(i).isSelected()) {
						hasPrice.add(pos + "/" + i);
					}
				}
				if (hasPrice != null && hasPrice.size() > 0) {
					String ss = "";
					for (int i = 0; i < hasPrice.size(); i++) {
						ss = hasPrice.get(i);
					}
					// 取最后一个选中项的 "组/项" 下标
					String[] aa = ss.split("/");
					DecimalFormat df = new DecimalFormat("0.00");
					popwin_goods_detail_goods_price.setText("" + df.format(specBeenList.get(Integer.parseInt(aa[0]))
							.getSpecList()
							.get(Integer.parseInt(aa[1]))
							.getItemPrice()));
					iv_popwin_goods_detail_company_vip.setVisibility(View.VISIBLE);
				} else {
					// When the clicked group has no selection left, the price becomes "0", which
					// makes setEditTextButtonState lock the quantity at 0.
					popwin_goods_detail_goods_price.setText("0");
					iv_popwin_goods_detail_company_vip.setVisibility(View.GONE);
				}

				// Each click with a positive price resets the quantity to "1".
				setEditTextButtonState(popwin_goods_detail_goods_price.getText().toString());

				// The certification check decides the badge's final visibility after each click.
				if (SPUtils.contains(activity, "enterprise_certification") && !TextUtils.isEmpty((String) SPUtils.get(activity, "enterprise_certification", ""))) {
					iv_popwin_goods_detail_company_vip.setVisibility(View.VISIBLE);
				} else {
					iv_popwin_goods_detail_company_vip.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * A positive price unlocks the quantity editor at "1"; zero or less locks it at "0" with both
	 * buttons disabled. The price must be parseable text or null.
	 */
	private void setEditTextButtonState(final String price) {
		//立即购买和加入购物车权限设置
		if (price != null && Double.parseDouble(price) > 0) {
			//设置购买数量为可编辑状态，数量为"1"
			etwb_goods_detail_popup_win.getEditTextLayout().setEnabled(true);
			etwb_goods_detail_popup_win.getLeftButton().setEnabled(true);
			etwb_goods_detail_popup_win.getRightBtButton().setEnabled(true);
			etwb_goods_detail_popup_win.setBtLeftBackground(R.drawable.cut_enabled);
			etwb_goods_detail_popup_win.setEditText("1");
			etwb_goods_detail_popup_win.setBtRightBackground(R.drawable.add);
		} else {
			//设置购买数量为不可编辑状态
			etwb_goods_detail_popup_win.setBtLeftBackground(R.drawable.cut_enabled);
			etwb_goods_detail_popup_win.setEditText("0");
			etwb_goods_detail_popup_win.setBtRightBackground(R.drawable.add_enabled);
			etwb_goods_detail_popup_win.getEditTextLayout().setEnabled(false);
			etwb_goods_detail_popup_win.getLeftButton().setEnabled(false);
			etwb_goods_detail_popup_win.getRightBtButton().setEnabled(false);
		}

		// The price is captured when this method is called, and each call replaces the listener,
		// so the prompt always reflects the latest price.
		etwb_goods_detail_popup_win.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (price == null || Double.parseDouble(price) <= 0) {
					ToastUtil.showToast("请您先选择规格！", activity);
				}
			}
		});
	}

	/**
	 * 显示popupwindow
	 * @param view 在哪个view下面显示popupwindow
	 */
	public void showPopupWindow(View view, int flag) {
		// The flag is stored even when this call only closes the popup.
		this.flag = flag;
		if (!this.isShowing()) {
			// Anchored to the bottom with no offset; the view only supplies the window token.
			this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			addBackground();
		} else {
			this.dismiss();
		}
	}

	/**
	 * Sets the alpha of the host activity's window, from 0.0 to 1.0: 0.4 when shown and 1 when
	 * dismissed.
	 */
	public void backgroundAlpha(float bgAlpha) {
		// 0.0-1.0
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;

		activity.getWindow().setAttributes(lp);

		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	// 添加黑色半透明背景
	private void addBackground() {
		// The dismiss listener is set on every show, so any dismiss path (the dismiss area, an
		// outside touch, back, or a successful action) restores the window.
		backgroundAlpha(0.4f);
		//popWindow消失监听方法
		this.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override public void onDismiss() {
				backgroundAlpha(1f);
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			}
		});
	}

	/**
	 * Normalises the quantity when the keyboard hides. Empty text or "0" becomes "1" with a toast.
	 * With stock 5, "9" becomes "5" and "-3" becomes "1". Text that is not an int, including
	 * numbers past int range, becomes the stock. Focus is then cleared.
	 */
	private void setSoftInputListener() {
		SoftKeyBoardHelper.setListener(activity, new SoftKeyBoardHelper.OnSoftKeyboardChangeListener() {
			@Override
			public void keyBoardShow() {
			}

			@Override
			public void keyBoardHide() {
				if (TextUtils.isEmpty(etwb_goods_detail_popup_win.getEditText())
						|| TextUtils.equals(etwb_goods_detail_popup_win.getEditText(), "0")) {
					etwb_goods_detail_popup_win.setEditText("1");
					etwb_goods_detail_popup_win.setBtLeftBackground(R.drawable.cut_enabled);
					etwb_goods_detail_popup_win.setBtRightBackground(R.drawable.add);
					etwb_goods_detail_popup_win.getEditTextLayout().clearFocus();
					ToastUtil.showToast("最少购买一件商品", activity);
				}
				else {
					if (isInt(etwb_goods_detail_popup_win.getEditText())) {
						if (Integer.parseInt(etwb_goods_detail_popup_win.getEditText()) >= pmsProduct.getStock()) {
							etwb_goods_detail_popup_win.setEditText("" + pmsProduct.getStock());
							etwb_goods_detail_popup_win.setBtRightBackground(R.drawable.add_enabled);
							etwb_goods_detail_popup_win.setBtLeftBackground(R.drawable.cut);
							if (Integer.parseInt(etwb_goods_detail_popup_win.getEditText()) > pmsProduct.getStock()) {
								ToastUtil.showToast("该商品库存最大为：" + pmsProduct.getStock(), activity);
							}

						}
						else if (Integer.parseInt(etwb_goods_detail_popup_win.getEditText()) <= 1) {
							etwb_goods_detail_popup_win.setEditText("1");
							etwb_goods_detail_popup_win.setBtRightBackground(R.drawable.add);
							etwb_goods_detail_popup_win.setBtLeftBackground(R.drawable.cut_enabled);
							if (Integer.parseInt(etwb_goods_detail_popup_win.getEditText()) < 1) {
								ToastUtil.showToast("最少购买一件商品", activity);
							}
						}
						else {
							// Re-parsing strips leading zeros, for example "007" becomes "7".
							etwb_goods_detail_popup_win.setEditText("" + Integer.parseInt(etwb_goods_detail_popup_win.getEditText()));
							etwb_goods_detail_popup_win.setBtRightBackground(R.drawable.add);
							etwb_goods_detail_popup_win.setBtLeftBackground(R.drawable.cut);
						}
						etwb_goods_detail_popup_win.getEditTextLayout().clearFocus();
					}
						else  {
							etwb_goods_detail_popup_win.setEditText("" + pmsProduct.getStock());
							etwb_goods_detail_popup_win.setBtRightBackground(R.drawable.add_enabled);
							etwb_goods_detail_popup_win.setBtLeftBackground(R.drawable.cut);
							ToastUtil.showToast("该商品库存最大为：" + pmsProduct.getStock(), activity);
							etwb_goods_detail_popup_win.getEditTextLayout().clearFocus();
						}

					}
			}
		});
	}

	/**
	 * Integer.valueOf accepts an optional sign and decimal digits within int range; "3.5", "",
	 * null and "99999999999" all return false.
	 */
	private static boolean isInt(String value) {
		try {
			Integer.valueOf(value);
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * Only delegates, so the dismiss listener set in addBackground still fires.
	 */
	@Override public void dismiss() {
		super.dismiss();
	}

	/**
	 * Returns the same code used when opening the order screen.
	 */
	public int getRequestCode() {
		return REQUEST_CODE;
	}
}
