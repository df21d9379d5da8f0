/*
 * Stores places together with their schedules and geo points, using two helper DAOs built on the
 * same connection source. Saving a batch first clears the schedule and geo point rows that point
 * at those places. It then writes the geo points, the places themselves and finally the schedules,
 * each schedule rebound to its owning place. Branch updates first delete the city's branches of
 * the given banks and then save the new list. Deleting by id removes the places and their linked
 * rows.
 */
package by.dalviria.finance.android.core.orm.dao;

import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.GeoPoint;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.Schedule;
import by.dalviria.finance.android.ui.fragments.places.PlaceType;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PlaceDaoImpl extends CoreDaoImpl<Place, Long> implements PlaceDao {

    private final CoreDao<Schedule, Long> mSchedulesDao;
    private final GeoPointDao mGeoPointsDao;

    public PlaceDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Place.class);
        mSchedulesDao = new CoreDaoImpl<>(connectionSource, Schedule.class);
        mGeoPointsDao = new GeoPointDaoImpl(connectionSource);
    }

    @Override
    public void createOrUpdateAll(List<Place> entities) throws SQLException {
        final List<Schedule> schedules = new ArrayList<>();
        // Old child rows are removed before saving so that schedules or points dropped from a
        // place do not linger; a place absent from entities keeps its rows.
        removeSchedules(entities);
        removeGeoPoint(entities);
        for (final Place place : entities) {
            // The schedules are copied into a LinkedList and mapped lazily by Lists.transform.
            // addAll forces each mapping, so every collected schedule carries the place it came
            // from.
            schedules.addAll(Lists.transform(new LinkedList<>(place.getSchedules()), new Function<Schedule, Schedule>() {
                @Override
                public Schedule apply(Schedule schedule) {
                    return schedule.withPlace(place);
                }
            }));
        }
        // This is a lazy view: getGeoPoint runs for each place only when the geo point DAO
        // iterates the list.
        final List<GeoPoint> geoPoints = Lists.transform(entities, new Function<Place, GeoPoint>() {
            @Override
            public GeoPoint apply(Place place) {
            return place.getGeoPoint();
            }
        });
        mGeoPointsDao.createOrUpdateAll(geoPoints);
        super.createOrUpdateAll(entities);
        // Schedules are written after the places they were bound to by withPlace.
        mSchedulesDao.createOrUpdateAll(schedules);
    }

    private void removeGeoPoint(List<Place> places) throws SQLException {
        final DeleteBuilder<GeoPoint, Long> geoPointDeleteBuilder = mGeoPointsDao.deleteBuilder();
        geoPointDeleteBuilder.where().in("place", places);
        geoPointDeleteBuilder.delete();
    }

    private void removeSchedules(List<Place> entities) throws SQLException {
        final DeleteBuilder<Schedule, Long> scheduleDeleteBuilder = mSchedulesDao.deleteBuilder();
        scheduleDeleteBuilder.where().in("place", entities);
        scheduleDeleteBuilder.delete();
    }

    @Override
    public void updateBranches(City city, List<Bank> banks, List<Place> places) throws SQLException {
        deleteFor(city, banks);
        // Example: for city C and banks [A, B], every BRANCH place of A or B in C is deleted, then
        // places is saved, so a branch missing from the new list is gone.
        createOrUpdateAll(places);
    }

    @Override
    public void update(City city, PlaceType type, List<Place> places) throws SQLException {
        createOrUpdateAll(places);
    }

    @Override
    public void delete(List<Long> placeIds) throws SQLException {
        DeleteBuilder<Place, Long> deleteBuilder = deleteBuilder();
        deleteBuilder.where().in("_id", placeIds);
        deleteBuilder.delete();
        // Schedules and geo points are matched on their place column using the same raw ids that
        // selected the places.
        DeleteBuilder<Schedule, Long> scheduleDeleteBuilder = mSchedulesDao.deleteBuilder();
        scheduleDeleteBuilder.where().in("place", placeIds);
        scheduleDeleteBuilder.delete();
        DeleteBuilder<GeoPoint, Long> geoPointDeleteBuilder = mGeoPointsDao.deleteBuilder();
        geoPointDeleteBuilder.where().in("place", placeIds);
        geoPointDeleteBuilder.delete();
    }

    @Override
    public Place getById(long id) throws SQLException {
        return queryForFirst(queryBuilder()
                .where()
                .eq("_id", id)
                .prepare());
    }

    private void deleteFor(final City city, final List<Bank> banks) throws SQLException {
        final DeleteBuilder<Place, Long> deleteBuilder = deleteBuilder();
        deleteBuilder
                .where()
                .in("bank", banks)
                .and()
                .eq("city_id", city)
                .and()
                .eq("place_type", PlaceType.BRANCH);
        deleteBuilder.delete();
    }

}
