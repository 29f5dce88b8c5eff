/*
 * Wraps an AMap 2D MapView as a widget model. render builds the map from the model's properties,
 * and the public setters draw polylines, markers and driving routes, switch satellite, traffic and
 * the user-location layer, and report map events through EventManager under the model id plus an
 * event name. A route passes from setOriginPointAndDestination, through asynchronous geocoding
 * when addresses are given, into searchLine, whose driving-route answer fills pointArray for
 * makePolyline to draw. The location fields, geocoded points, count, geocodeIndex and
 * isSetMarkWithAddress are shared by these asynchronous callbacks, so a zero coordinate means
 * unknown and the order of requests decides which field an answer fills. render must run before
 * any setter, since they all use aMap.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

/**
 * 高德地图模块
 * 
 * @ClassName: NativeMap
 */
@SuppressLint("HandlerLeak")
public class NativeMap extends BaseWidgetModel implements Serializable {

	private static final long serialVersionUID = 5883991469963294578L;
	private AMap aMap;
	private MapView mapView;
	/**
	 * Zoom reused by every camera move that sets a target; set by createAMapOptions and setZoom,
	 * so setCenter and route or marker moves keep the last requested zoom rather than the map's
	 * live zoom.
	 */
	private float currZoom;
	/**
	 * Start point of a route; 0 in either coordinate counts as unknown. It is filled by a location
	 * fix or by a string origin in setOriginPointAndDestination, and searchLine prefers it over
	 * origionLatLonPoint.
	 */
	private double currentLocationLatitude;
	private double currentLocationLongtitude;
	/**
	 * Destination from a string entry; 0 in either coordinate counts as unknown, and searchLine
	 * then uses destinaLatLonPoint.
	 */
	private double destinationLocationLatitude;
	private double destinationLocationLongtitude;
	/**
	 * Geocoded origin and destination, written by the geocode answers whose order is 0 and 1.
	 */
	private LatLonPoint origionLatLonPoint;
	private LatLonPoint destinaLatLonPoint;
	/**
	 * Point strings taken from the driving route's step polylines; created in render, refilled by
	 * each successful route search and read by makePolyline.
	 */
	private JSONArray pointArray;
	private GeocodeSearch geocodeSearch;
	/**
	 * Number of geocode answers received for the current route; searchLine starts when it reaches
	 * 2.
	 */
	private int count; // 计数
	private int geocodeIndex; // order of the next geocode request
	private RouteSearch routeSearch;
	/**
	 * Icon of the pending setMarkWithAddress marker, read when the geocode answer arrives.
	 */
	private String iconString;
	/**
	 * Non-null only while a one-shot location request is pending; the location listener destroys
	 * it and resets it to null after the first answer.
	 */
	private AMapLocationClient locationClient = null;
	private LocationSource.OnLocationChangedListener myLocationListener; // the map's location layer
	/**
	 * Read when a geocode answer arrives, not when the request is sent: true makes the answer
	 * place a marker, false feeds it into the route.
	 */
	private boolean isSetMarkWithAddress = false;

	public NativeMap(BaseActivity context) {
		super(context);
	}

	@Override
	public void creatUi() {

	}

	/**
	 * Builds the MapView with the camera from createAMapOptions, registers it as the native widget
	 * and then applies the properties. setShowsUserLocation runs after
	 * setOriginPointAndDestination, so on a first render the current location is still 0 and a
	 * one-entry pointArray draws nothing.
	 */
	@Override
	public void render() {
		mapView = new MapView(context, createAMapOptions());
		// The MapView needs onCreate before its map is used; null means no saved state is
		// restored.
		mapView.onCreate(null);
		setNativeWidget(mapView);
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// Resets the route state so a new render starts with no geocode answers counted and no
		// route points.
		count = 0;
		pointArray = new JSONArray();
		super.render();

		setSatellite(getProperty("satellite"));
		setTraffic(getProperty("traffic"));
		setPolylineArray(getProperty("polylineArray"));
		setOriginPointAndDestination(getProperty("pointArray"));
		setShowsUserLocation(getProperty("showsUserLocation"));

		// 设置Mark点击事件监听
		aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			// Reports the marker as "longitude,latitude"; returning false leaves the map's default
			// marker-click handling in place.
			public boolean onMarkerClick(Marker marker) {

				String position = String.valueOf(marker.getPosition().longitude) + "," + String.valueOf(marker.getPosition().latitude);
				EventManager.callBack(getContext(), getModelId() + "onMarkerClick", position, "");
				return false;
			}
		});

		// 设置地图范围监听
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

			@Override
			public void onCameraChangeFinish(CameraPosition arg0) {
				// The array holds window x, window y, width and height. Screen locations are
				// relative to the map view, so only its width and height give the corners.
				int[] location = getViewLocation(mapView);
				android.graphics.Point point1 = new android.graphics.Point(0, 0);
				com.amap.api.maps2d.model.LatLng latLng1 = aMap.getProjection().fromScreenLocation(point1);
				String pointsString1 = String.valueOf(latLng1.longitude) + "," + String.valueOf(latLng1.latitude);

				android.graphics.Point point2 = new android.graphics.Point(location[2], 0);
				com.amap.api.maps2d.model.LatLng latLng2 = aMap.getProjection().fromScreenLocation(point2);
				String pointsString2 = String.valueOf(latLng2.longitude) + "," + String.valueOf(latLng2.latitude);

				android.graphics.Point point3 = new android.graphics.Point(0, location[3]);
				com.amap.api.maps2d.model.LatLng latLng3 = aMap.getProjection().fromScreenLocation(point3);
				String pointsString3 = String.valueOf(latLng3.longitude) + "," + String.valueOf(latLng3.latitude);

				android.graphics.Point point4 = new android.graphics.Point(location[2], location[3]);
				com.amap.api.maps2d.model.LatLng latLng4 = aMap.getProjection().fromScreenLocation(point4);
				String pointsString4 = String.valueOf(latLng4.longitude) + "," + String.valueOf(latLng4.latitude);
				// The four corners go out as top-left, top-right, bottom-left and bottom-right,
				// each as "longitude,latitude".
				EventManager.callBack(getContext(), getModelId() + "onMapReginonChanged", pointsString1, pointsString2, pointsString3, pointsString4);
			}

			@Override
			public void onCameraChange(CameraPosition arg0) {

			}
		});
	}

	/**
	 * Returns {x, y, width, height}: the view's position in its window followed by its size in
	 * pixels.
	 */
	public int[] getViewLocation(View v) {
		int[] loc = new int[4];
		int[] location = new int[2];
		v.getLocationInWindow(location);
		loc[0] = location[0];
		loc[1] = location[1];
		loc[2] = v.getWidth();
		loc[3] = v.getHeight();
		return loc;
	}

	/**
	 * center is "longitude,latitude"; the zoom used is currZoom, not the map's live zoom.
	 */
	public void setCenter(String center) {
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(coventPosition(center)).zoom(currZoom).build()));
	}

	/**
	 * Each entry holds lineArray, a list of {longitude, latitude} strings, plus lineWidth and
	 * lineColor in any form Color.parseColor accepts, such as "#FF0000". A null argument does
	 * nothing.
	 */
	public void setPolylineArray(String jsonArr) {
		if (jsonArr != null) {
			JSONArray jsonArray = JSONArray.parseArray(jsonArr);
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsobj = jsonArray.getJSONObject(i);
				JSONArray jsarr = jsobj.getJSONArray("lineArray");
				PolylineOptions options = new PolylineOptions();
				for (int j = 0; j < jsarr.size(); j++) {
					JSONObject jsonbj = jsarr.getJSONObject(j);
					String longitude = jsonbj.getString("longitude");
					// Coordinates are parsed as float, so only about seven significant digits
					// survive.
					float longitude1 = Float.parseFloat(longitude);
					String latitude = jsonbj.getString("latitude");
					float latitude1 = Float.parseFloat(latitude);
					options.add(new LatLng(latitude1, longitude1));
				}
				Polyline line = aMap.addPolyline(options);

				String widthString = jsobj.getString("lineWidth");
				String colString = jsobj.getString("lineColor");

				// The line is added to the map first and styled afterwards; lineWidth passes
				// through Tools.dip2px before being applied.
				float width = Tools.dip2px(context, widthString);
				line.setWidth(width);
				line.setColor(android.graphics.Color.parseColor(colString));
			}

			aMap.invalidate();// 刷新地图
		}
	}

	/**
	 * Stores the zoom for later camera moves as well as applying it now; a non-numeric string
	 * throws NumberFormatException.
	 */
	public void setZoom(String zoom) {
		currZoom = Float.parseFloat(zoom);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(currZoom));
	}

	// 设置是否支持路况显示
	public void setTraffic(String traffic) {
		// null leaves the setting unchanged; any value other than "true" turns traffic off.
		if (traffic != null) {
			if ("true".equals(traffic)) {
				aMap.setTrafficEnabled(true);
			} else {
				aMap.setTrafficEnabled(false);
			}
		}
	}

	// 设置是否支持地图模式（街道状或卫星状）
	public void setSatellite(String satellite) {
		// null leaves the map type unchanged; any value other than "true" selects the normal map.
		if (satellite != null) {
			if ("true".equals(satellite)) {
				aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
			} else {
				aMap.setMapType(AMap.MAP_TYPE_NORMAL);
			}
		}
	}

	@SuppressLint("NewApi")
	public void setMarkers(String jsonString) {
		// Each entry becomes a draggable marker whose icon is a TextView: width and height through
		// Tools.dip2px, content text sized by contentFont and coloured by contentColor, with the
		// icon as background. Positions come from the latitude and longtitude keys, parsed as
		// float.
		if (jsonString != null) {
			JSONArray jsonArray = JSONArray.parseArray(jsonString.toString());
			for (int i = 0; i < jsonArray.size(); i++) {
				TextView textView = new TextView(context);
				textView.setWidth(Tools.dip2px(context, jsonArray.getJSONObject(i).getFloat("width")));
				textView.setHeight(Tools.dip2px(context, jsonArray.getJSONObject(i).getFloat("height")));
				textView.setAlpha(0.9f);
				textView.setGravity(Gravity.CENTER);
				textView.setText(jsonArray.getJSONObject(i).getString("content"));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Tools.adapterSP(Integer.parseInt(jsonArray.getJSONObject(i).getString("contentFont"))));
				textView.setTextColor(android.graphics.Color.parseColor(jsonArray.getJSONObject(i).getString("contentColor")));

				String iconPath = ResourceManager.getResourcePathFormRes(jsonArray.getJSONObject(i).getString("icon"));
				Drawable drawable = Drawable.createFromPath(iconPath);
				if (drawable == null) {
					iconPath = ResourceManager.convertToAssetPath(iconPath);
					InputStream inputStream = null;
					try {
						inputStream = AppManager.getApp().getAssets().open(iconPath.replace("assets://", ""));
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (inputStream != null) {
						drawable = ImageUtil.bitmap2Drawable(BitmapFactory.decodeStream(inputStream));
					}
				}
				textView.setBackground(drawable);
				// fromView renders the TextView into a bitmap, so the marker shows the view as it
				// is at this point.
				BitmapDescriptor icon = BitmapDescriptorFactory.fromView(textView);

				aMap.addMarker(new MarkerOptions().position(new LatLng(Float.parseFloat(jsonArray.getJSONObject(i).getString("latitude")), Float.parseFloat(jsonArray.getJSONObject(i).getString("longtitude")))).icon(icon).draggable(true));

			}
		}
	}

	// 清除标注点
	public void clearMarkers() {
		// Removes the markers returned by getMapScreenMarkers and refreshes the map only when
		// there was at least one.
		List<Marker> markers = aMap.getMapScreenMarkers();
		if (markers != null && markers.size() != 0) {
			for (Marker marker : markers) {
				marker.remove();
			}
			aMap.invalidate();
		}
	}

	// 取得层级
	public String getZoom() {
		Log4j.debug("比例==" + String.valueOf(aMap.getCameraPosition().zoom));
		// Reads the live camera zoom, which can differ from currZoom after the user zooms by hand.
		return String.valueOf(aMap.getCameraPosition().zoom);
	}

	// 设置起点和终点并搜索线路
	public void setOriginPointAndDestination(String jsonString) {
		// Entries are either "longitude,latitude" strings or {address, city} objects, and the type
		// of the first entry decides how all are read. Resetting isSetMarkWithAddress sends later
		// geocode answers into the route. An empty array, or a one-entry array while the current
		// location is unknown, does nothing.
		if (jsonString != null) {
			// 取消地址类型SetMarkers进行标注点的
			isSetMarkWithAddress = false;
			JSONArray jsonArray = JSONArray.parseArray(jsonString);

			// A single entry is treated as a destination only when a current location is already
			// known; a latitude or longitude of exactly 0 counts as unknown. Otherwise an array of
			// at least two entries is read as origin then destination.
			if (jsonArray.size() == 1 && !(currentLocationLatitude == 0) && !(currentLocationLongtitude == 0)) {
				count = 1;
				geocodeIndex = 1;
				Object param = jsonArray.get(0);
				if (param instanceof String) {
					String[] destinationStrings = jsonArray.getString(0).split(",");
					destinationLocationLongtitude = Double.parseDouble(destinationStrings[0]);
					destinationLocationLatitude = Double.parseDouble(destinationStrings[1]);
					searchLine();
				} else if (param instanceof JSONObject) {
					// Zeroing the destination makes searchLine take destinaLatLonPoint. With count
					// and geocodeIndex at 1, this single request gets order 1, stores the
					// destination, lifts count to 2 and starts searchLine from the current
					// location.
					destinationLocationLatitude = 0;
					destinationLocationLongtitude = 0;
					JSONObject object = jsonArray.getJSONObject(0);
					geocodeSearchWithAddressAndCity(object.getString("address"), object.getString("city"));
				}
			} else if (jsonArray.size() > 1) {
				// Starting at 0 means the first geocode request is the origin and the second is the
				// destination. The two asynchronous answers are stored by the order of their requests.
				count = 0;
				geocodeIndex = 0;
				Object param = jsonArray.get(0);
				if (param instanceof String) {
					String[] originStrings = jsonArray.getString(0).split(",");
					// A string origin overwrites the current-location fields, so makePolyline
					// later centers on it. Example: ["121.5,31.2","121.6,31.3"] gives start
					// 31.2/121.5 and end 31.3/121.6; entries after the second are ignored.
					currentLocationLongtitude = Double.parseDouble(originStrings[0]);
					currentLocationLatitude = Double.parseDouble(originStrings[1]);

					String[] destinationStrings = jsonArray.getString(1).split(",");
					destinationLocationLongtitude = Double.parseDouble(destinationStrings[0]);
					destinationLocationLatitude = Double.parseDouble(destinationStrings[1]);
					searchLine();
				} else if (param instanceof JSONObject) {
					// Zeroing all four makes searchLine use the geocoded points. Every entry gets
					// its own request, but only orders 0 and 1 store a point.
					currentLocationLatitude = 0;
					currentLocationLongtitude = 0;
					destinationLocationLatitude = 0;
					destinationLocationLongtitude = 0;
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						geocodeSearchWithAddressAndCity(object.getString("address"), object.getString("city"));
					}
				}
			}
		}
	}

	// GeocodeSearch地址转换坐标
	public void geocodeSearchWithAddressAndCity(String addressString, String cityString) {
		// The post-increment fixes each request's order before its answer arrives, so answers
		// returning out of sequence still fill the right point. A new GeocodeSearch is made per
		// request and the field keeps only the latest.
		final int order = geocodeIndex++;
		geocodeSearch = new GeocodeSearch(context);
		geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult regeocodeResult,
					int i) {
			}

			@Override
			public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
				// In route mode a failed answer sends no callback and leaves count unchanged, so
				// searchLine is not called for that route.
				if (i != AMapException.CODE_AMAP_SUCCESS || geocodeResult == null || geocodeResult.getGeocodeAddressList() == null || geocodeResult.getGeocodeAddressList().size() == 0) {
					if (isSetMarkWithAddress) {
						EventManager.callBack(getContext(), getModelId() + "onSetMarkWithAddressFailure", "传进来的地址不合法", "");
					}
				} else {
					if (isSetMarkWithAddress) {
						// Marker mode: the first geocoded address gets a non-draggable marker with
						// iconString's image from the local image cache, and the camera moves onto
						// it at currZoom.
						aMap.addMarker(new MarkerOptions().position(new LatLng(geocodeResult.getGeocodeAddressList().get(0).getLatLonPoint().getLatitude(), geocodeResult.getGeocodeAddressList().get(0).getLatLonPoint().getLongitude())).icon(BitmapDescriptorFactory.fromBitmap(ImageUtil.getIImageCache().getBitmapFromLocal(iconString, context, false))).draggable(false));
						aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(geocodeResult.getGeocodeAddressList().get(0).getLatLonPoint().getLatitude(), geocodeResult.getGeocodeAddressList().get(0).getLatLonPoint().getLongitude())).zoom(currZoom).build()));
					} else {
						// order is the request's position: 0 stores the origin, 1 stores the
						// destination. count is incremented after every answer and the route
						// search starts once it reaches 2, so later answers are ignored.
						if (order == 0) {
							Log4j.debug("进入count == 0");
							origionLatLonPoint = geocodeResult.getGeocodeAddressList().get(0).getLatLonPoint();
						}
						if (order == 1) {
							Log4j.debug("进入count == 1");
							destinaLatLonPoint = geocodeResult.getGeocodeAddressList().get(0).getLatLonPoint();
						}
						count++;
						if (count == 2) {
							// 搜索线路
							searchLine();
						}
					}
				}

			}
		});
		GeocodeQuery query = new GeocodeQuery(addressString, cityString);
		geocodeSearch.getFromLocationNameAsyn(query);
	}

	// DriveRouteQuery搜索线路
	public void searchLine() {
		// Sends a driving query from the chosen start and end points asynchronously; the listener
		// registered here handles the answer and draws the route.
		routeSearch = new RouteSearch(context);
		routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {

			@Override
			public void onWalkRouteSearched(WalkRouteResult walkRouteResult,
					int i) {
			}

			@Override
			public void onRideRouteSearched(RideRouteResult rideRouteResult,
					int i) {
			}

			@Override
			public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
				if (rCode == AMapException.CODE_AMAP_SUCCESS) {
					if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
						// Only the first path is drawn; a failed or empty answer leaves the map
						// and pointArray as they were.
						DrivePath drivePath = result.getPaths().get(0);

						// pointArray is cleared here, so each search draws only its own points.
						pointArray.clear();
						for (int i = 0; i < drivePath.getSteps().size(); i++) {
							// Each step's polyline text is split on ", " and every piece is added to
							// pointArray without the closing "]"; makePolyline later strips "[" and
							// splits each piece on "," into two numbers.
							String[] lineStrings = drivePath.getSteps().get(i).getPolyline().toString().split(", ");
							for (String line : lineStrings) {
								pointArray.add(line.replace("]", ""));
							}
						}

						Log4j.debug("长度为", String.valueOf(pointArray.size()));
						// 取得线路成功后调用方法画出折线
						makePolyline();
					}
				}
			}

			@Override
			public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
			}
		});
		LatLonPoint startPoint;
		LatLonPoint endPoint;
		// The current location is used whenever both its coordinates are non-zero, otherwise the
		// geocoded origin; the same rule picks the end point.
		if (!(currentLocationLatitude == 0) && !(currentLocationLongtitude == 0)) {
			startPoint = new LatLonPoint(currentLocationLatitude, currentLocationLongtitude);
		} else {
			startPoint = origionLatLonPoint;
		}
		if (!(destinationLocationLatitude == 0) && !(destinationLocationLongtitude == 0)) {
			endPoint = new LatLonPoint(destinationLocationLatitude, destinationLocationLongtitude);
		} else {
			endPoint = destinaLatLonPoint;
		}

		String orginString = String.valueOf(startPoint.getLongitude()) + "," + String.valueOf(startPoint.getLatitude());
		String destionString = String.valueOf(endPoint.getLongitude()) + "," + String.valueOf(endPoint.getLatitude());
		// onSearchSuccess fires once both points are chosen, before the route query is sent, with
		// each point as "longitude,latitude".
		EventManager.callBack(getContext(), getModelId() + "onSearchSuccess", orginString, destionString);
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);

		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null, null, ""); // 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		routeSearch.calculateDriveRouteAsyn(query);
	}

	// 绘制线路
	public void makePolyline() {
		// Each pointArray entry is split on ","; the first number is taken as latitude and the
		// second as longitude. The line is 6 pixels wide and red, and it is added next to any
		// earlier route lines.
		PolylineOptions options = new PolylineOptions();
		for (int i = 0; i < pointArray.size(); i++) {
			String[] strings = pointArray.getString(i).split(",");
			options.add(new LatLng(Double.parseDouble(strings[0].replace("[", "")), Double.parseDouble(strings[1])));
		}
		Polyline line = aMap.addPolyline(options);
		line.setWidth(6);
		line.setColor(android.graphics.Color.RED);
		// When a current location is known the camera centers on it at currZoom.
		if (!(currentLocationLatitude == 0) && !(currentLocationLongtitude == 0)) {
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(currentLocationLatitude, currentLocationLongtitude)).zoom(currZoom).build()));
		} else {
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(origionLatLonPoint.getLatitude(), destinaLatLonPoint.getLongitude())).zoom(currZoom).build()));
		}
		aMap.invalidate();// 刷新地图
	}

	// 是否是显示用户当前位置
	public void setShowsUserLocation(String showsUserLocation) {
		// null leaves the layer unchanged and any value other than "true" disables it. With
		// "true", a LocationSource hands the map's listener to myLocationListener, and one fix is
		// requested from a new AMapLocationClient unless a request is already pending.
		if (showsUserLocation != null) {
			if ("true".equals(showsUserLocation)) {
				// The 2D map's location layer shows the fixes that its source hands it.
				aMap.setLocationSource(new LocationSource() {
					@Override
					public void activate(OnLocationChangedListener listener) {
						myLocationListener = listener;
					}

					@Override
					public void deactivate() {
						myLocationListener = null;
					}
				});
				aMap.setMyLocationEnabled(true);
				// 开始定位
				if (locationClient == null) {
					AMapLocationClientOption mOption = new AMapLocationClientOption();
					// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
					mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
					// 该方法默认为false，true表示只定位一次
					mOption.setOnceLocation(true);
					// With setOnceLocation(true) the client delivers one fix; the HTTP timeout is
					// 20000 ms and GPS is not preferred first.
					mOption.setOnceLocationLatest(false);
					mOption.setNeedAddress(true);
					mOption.setInterval(2000);
					mOption.setHttpTimeOut(20000);
					mOption.setGpsFirst(false);

					locationClient = new AMapLocationClient(context.getApplicationContext());
					// 设置定位参数
					locationClient.setLocationOption(mOption);

					// 设置定位监听
					locationClient.setLocationListener(new AMapLocationListener() {
						@Override
						public void onLocationChanged(AMapLocation location) {

							// A fix stores the coordinates used by setOriginPointAndDestination
							// and searchLine, forwards the fix to the map's location layer when it
							// is active, and reports latitude then longitude, the reverse of the
							// other callbacks' order.
							if (location != null) {
								currentLocationLatitude = location.getLatitude();
								currentLocationLongtitude = location.getLongitude();
								if (myLocationListener != null) {
									myLocationListener.onLocationChanged(location);
								}

								EventManager.callBack(getContext(), getModelId() + "onSuccessUpdateUserLocation", currentLocationLatitude, currentLocationLongtitude);
							} else {
								EventManager.callBack(getContext(), getModelId() + "onFailureUpdateUserLocation", "");
							}

							// After the first answer, fix or not, the client is stopped, destroyed
							// and set to null, so the next "true" call starts a new request.
							locationClient.stopLocation();
							if (locationClient != null) {
								locationClient.onDestroy();
								locationClient = null;

							}
						}
					});
					locationClient.startLocation();

				}
			} else {
				aMap.setMyLocationEnabled(false);
			}
		}
	}

	/**
	 * Uses the center and zoom properties when they are non-empty, otherwise a built-in center of
	 * 31.238068, 121.501654 and zoom 15, and records the chosen zoom in currZoom.
	 */
	private AMapOptions createAMapOptions() {
		LatLng pos;

		String center = getProperty("center");
		String zoom = getProperty("zoom");

		if (center != null && !center.equals("")) {
			pos = coventPosition(center);
		} else {
			pos = new LatLng(31.238068, 121.501654);
		}
		float iZoom = 15;
		if (zoom != null && !zoom.equals("")) {
			iZoom = Float.parseFloat(zoom);
		}
		currZoom = iZoom;

		CameraPosition centerPos = new CameraPosition.Builder().target(pos).zoom(iZoom).build();

		AMapOptions aOptions = new AMapOptions();
		aOptions.camera(centerPos);
		return aOptions;
	}

	// 按坐标设置Mark点
	public void setMarker(String marker) {
		// marker is JSON with pos as "longitude,latitude" and optional icon, title and
		// detailTitle. With no icon the default marker with hue 210 is used; title and snippet are
		// set only when either one is non-empty.
		JSONObject p = JSONObject.parseObject(marker);
		String icon = p.getString("icon");
		String pos = p.getString("pos");
		String title = p.getString("title");
		String detailTitle = p.getString("detailTitle"); // 简介
		if (icon != null && !"".equals(icon)) {
			if ((title != null && !"".equals(title)) || (detailTitle != null && !"".equals(detailTitle))) {
				aMap.addMarker(new MarkerOptions().position(coventPosition(pos)).icon(BitmapDescriptorFactory.fromBitmap(ImageUtil.getIImageCache().getBitmapFromLocal(icon, context, false))).draggable(false).title(title).snippet(detailTitle));
			} else {
				aMap.addMarker(new MarkerOptions().position(coventPosition(pos)).icon(BitmapDescriptorFactory.fromBitmap(ImageUtil.getIImageCache().getBitmapFromLocal(icon, context, false))).draggable(false));
			}
		} else {
			if ((title != null && !"".equals(title)) || (detailTitle != null && !"".equals(detailTitle))) {
				aMap.addMarker(new MarkerOptions().position(coventPosition(pos)).icon(BitmapDescriptorFactory.defaultMarker(210)).draggable(false).title(title).snippet(detailTitle));
			} else {
				aMap.addMarker(new MarkerOptions().position(coventPosition(pos)).icon(BitmapDescriptorFactory.defaultMarker(210)).draggable(false));
			}
		}

		// Each call registers these listeners again, replacing the earlier ones: a map click hides
		// the info windows of the markers getMapScreenMarkers returns, and an info-window click
		// reports title, snippet and "longitude,latitude".
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			public void onMapClick(LatLng arg0) {
				List<Marker> markers = aMap.getMapScreenMarkers();
				if (markers != null && markers.size() != 0) {
					for (Marker marker : markers) {
						marker.hideInfoWindow();
					}
				}
			}
		});

		aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
			public void onInfoWindowClick(Marker marker) {
				String position = String.valueOf(marker.getPosition().longitude) + "," + String.valueOf(marker.getPosition().latitude);
				EventManager.callBack(getContext(), getModelId() + "onCallOutViewClick", marker.getTitle(), marker.getSnippet(), position);
			}
		});
	}

	// 设置Mark地址方式设置Mark点
	public void setMarkWithAddress(String marker) {
		// marker is JSON with icon and pos, where pos holds address and city. The icon and marker
		// mode are stored before the request because the geocode answer reads them later; an empty
		// address fails at once and sends no request.
		JSONObject p = JSONObject.parseObject(marker);
		String icon = p.getString("icon");
		JSONObject centerJsonObject = p.getJSONObject("pos");
		iconString = icon;
		// 进行单个标注点标注的
		isSetMarkWithAddress = true;
		if (centerJsonObject.getString("address").equals("")) {
			EventManager.callBack(getContext(), getModelId() + "onSetMarkWithAddressFailure", "传进来的地址不合法", "");
		} else {
			geocodeSearchWithAddressAndCity(centerJsonObject.getString("address"), centerJsonObject.getString("city"));
		}
	}

	// 转换经纬度
	private LatLng coventPosition(String p) {
		// Swaps the "longitude,latitude" order into LatLng(latitude, longitude): "121.5,31.2"
		// becomes LatLng(31.2, 121.5). Values pass through float, and a string with fewer than two
		// parts throws.
		String[] pos = p.split(",");
		return new LatLng(Float.parseFloat(pos[1]), Float.parseFloat(pos[0]));
	}
}
