package com.ralvario.utils;

import android.content.Context;

import com.ralvario.android.cxd.MyApplication;
import com.ralvario.db.CarInDB;
import com.ralvario.modle.CarItem;
import com.ralvario.modle.User;
import com.ralvario.service.CarService;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The user's garage. The list and the current car are static; insert, update, delete and down
 * are done by CarService (SQLite for a null user, the server otherwise). Create it on the main
 * thread: CarService builds a Handler.
 */
public class MyCarManager {

    public interface MyCarListener {
        void insertMyCarData(ArrayList<CarItem> carList, boolean result);

        void updateMyCarData(ArrayList<CarItem> carList, boolean result);

        void deleteMyCarData(ArrayList<CarItem> carList, boolean result);

        void getMyCarData(ArrayList<CarItem> carList, boolean result);
    }

    /** The live garage list; CarService clears and refills this same object. */
    public static ArrayList<CarItem> myCarList = new ArrayList<CarItem>();
    private static CarItem currentCar;
    private static MyCarManager instance;

    private Context mContext;
    private final CarService carService = new CarService();

    private MyCarManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /** A null context keeps the stored one. */
    public static synchronized MyCarManager getInstance(Context context) {
        if (instance == null) {
            instance = new MyCarManager(context != null ? context : MyApplication.getInstance());
            // A logged-out user's cars and records live only in SQLite: load them now. A logged-in
            // user's come from the server through MainActivity's down call.
            if (MyUserManager.getInstance(instance.mContext).getCurrentUser() == null) {
                instance.carService.down(null, null, instance, instance.mContext);
            }
        } else if (context != null) {
            instance.mContext = context.getApplicationContext();
        }
        return instance;
    }

    /** After the list was rebuilt, points the current car at the element with the same id. */
    public static void updateCurrentCar(ArrayList<CarItem> carList) {
        CarItem match = null;
        if (currentCar != null && currentCar.getCarId() != null) {
            for (CarItem car : carList) {
                if (currentCar.getCarId().equals(car.getCarId())) {
                    match = car;
                }
            }
        }
        if (match == null && !carList.isEmpty()) {
            match = carList.get(0);
        }
        currentCar = match;
    }

    /**
     * Never null: the current car if it is still in the garage, else the first car, else the
     * sample car.
     */
    public CarItem getCurrentCar() {
        if (currentCar != null && myCarList.contains(currentCar)) {
            return currentCar;
        }
        if (!myCarList.isEmpty()) {
            currentCar = myCarList.get(0);
        } else if (currentCar == null || !"sample".equals(currentCar.getCarId())) {
            currentCar = new CarItem().getDefaultCar();
        }
        return currentCar;
    }

    public void setCurrentCar(CarItem car) {
        currentCar = car;
    }

    public ArrayList<CarItem> getCarList() {
        return myCarList;
    }

    public void insert(User user, CarItem car, MyCarListener listener) {
        carService.insert(user, car, listener, this, mContext);
    }

    public void update(User user, CarItem car, MyCarListener listener) {
        carService.update(user, car, listener, this, mContext);
    }

    public void Delete(User user, CarItem car, MyCarListener listener) {
        carService.delete(user, car, listener, this, mContext);
    }

    public void down(User user, MyCarListener listener) {
        carService.down(user, listener, this, mContext);
    }

    /** On logout: the local cars go from SQLite and memory. */
    public void deleteLocalCar() {
        new CarInDB().removeAllCar();
        myCarList.clear();
        currentCar = null;
    }

    public JSONArray toJSONArrayfromCarList() {
        JSONArray array = new JSONArray();
        for (CarItem car : myCarList) {
            array.put(car.toJSONObject());
        }
        return array;
    }
}
