/*
 * Reads a GPX file into a DOM tree and turns it into immutable domain objects. getDocument opens
 * the Uri through the application's content resolver and parses it, and parseDocument then walks
 * every wpt element into a Waypoint and each trk element with exactly one trkseg into a Track of
 * TrackPoints. Coordinates become micro-degree ints and elevations become centimetre ints. Before
 * a segment is stored, each point is given the lowest map zoom level at which it lies more than
 * five pixels from the previously kept point, so a renderer can thin the track for each zoom.
 */
package com.taldatra.app.gpx;

import android.net.Uri;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.gpx.domain.Gpx;
import com.taldatra.app.gpx.domain.Track;
import com.taldatra.app.gpx.domain.TrackPoint;
import com.taldatra.app.gpx.domain.TrackSegment;
import com.taldatra.app.gpx.domain.Waypoint;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public final class GPXParser
{
	static final String ns = null;

	/**
	 * Exceptions from opening or parsing the stream propagate unchanged, and the whole file is
	 * read into memory as one DOM tree.
	 */
	public static Document getDocument(Uri file_uri) throws XmlPullParserException, IOException, ParserConfigurationException, SAXException
	{
		DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		InputStream is = MyApplication.getInstance().getContentResolver().openInputStream(file_uri);
		return docBuilder.parse (is);
	}

	/**
	 * Builds the Gpx from a parsed document; a document with no wpt or trk elements gives a Gpx
	 * with two empty lists.
	 */
	public static Gpx parseDocument(Document doc)
	{
		List<Waypoint> waypoints = new ArrayList<Waypoint>();
		List<Track> tracks = new ArrayList<Track>();

		// Merges adjacent text nodes and drops empty ones under the root before any lookup.
		doc.getDocumentElement().normalize();

		// Matches wpt elements at any depth, in document order.
		NodeList listOfWaypoints = doc.getElementsByTagName("wpt");
		int totalWaypoints = listOfWaypoints.getLength();

		for (int i=0; i < listOfWaypoints.getLength(); i++)
		{
			Node firstWaypointNode = listOfWaypoints.item(i);

			if (firstWaypointNode.getNodeType() == Node.ELEMENT_NODE)
			{
				Element firstWaypointElement = (Element) firstWaypointNode;

				// attributes, converted to micro-degrees
				NamedNodeMap attributes = firstWaypointNode.getAttributes();
				// A missing lat or lon attribute makes getNamedItem return null and the line
				// throws; a value such as 51.5074 becomes 51507400.
				int waypoint_lat = (int)Math.round(Double.parseDouble(attributes.getNamedItem("lat").getNodeValue())*1e6);
				int waypoint_lon = (int)Math.round(Double.parseDouble(attributes.getNamedItem("lon").getNodeValue())*1e6);

				// labels
				String waypoint_label = "";
				// Searches all descendants, so the first label_text in document order wins, and an
				// absent tag leaves the empty string.
				NodeList waypointLabelsList = firstWaypointElement.getElementsByTagName("label_text");
				if(waypointLabelsList.getLength() > 0)
				{
					waypoint_label = waypointLabelsList.item(0).getTextContent();
				}

				// description
				String waypoint_description = "";
				NodeList waypointDescriptionList = firstWaypointElement.getElementsByTagName("desc");
				if(waypointDescriptionList.getLength() > 0)
				{
					waypoint_description = waypointDescriptionList.item(0).getTextContent();
				}

				// type
				String waypoint_type = "";
				NodeList waypointTypesList = firstWaypointElement.getElementsByTagName("type");
				if(waypointTypesList.getLength() > 0)
				{
					waypoint_type = waypointTypesList.item(0).getTextContent();
				}

				Waypoint.Builder waypoint_builder = new Waypoint.Builder();
				waypoint_builder.mName = waypoint_label;
				waypoint_builder.mDesc = waypoint_description;
				waypoint_builder.mType = waypoint_type;
				waypoint_builder.mLate6 = waypoint_lat;
				waypoint_builder.mLone6 = waypoint_lon;

				Waypoint waypoint = new Waypoint(waypoint_builder);

				waypoints.add(waypoint);
			}
		}

		// Each trk element yields at most one Track, in document order.
		NodeList listOfTracks = doc.getElementsByTagName("trk");
		int totalTracks = listOfTracks.getLength();

		for (int i=0; i < listOfTracks.getLength(); i++)
		{
			Node firstTrackNode = listOfTracks.item(i);

			if (firstTrackNode.getNodeType() == Node.ELEMENT_NODE)
			{
				Element firstTrackElement = (Element) firstTrackNode;

				// labels
				String track_label = "";
				NodeList trackLabelsList = firstTrackElement.getElementsByTagName("label_text");
				if(trackLabelsList.getLength() > 0)
				{
					track_label = trackLabelsList.item(0).getTextContent();
				}

				// description
				String track_description = "";
				NodeList trackDescriptionList = firstTrackElement.getElementsByTagName("desc");
				if(trackDescriptionList.getLength() > 0)
				{
					track_description = trackDescriptionList.item(0).getTextContent();
				}

				List<TrackSegment> trackSegments = new ArrayList<TrackSegment>();

				// Tracks with zero or several trkseg elements skip the block below and are not
				// added to the result at all.
				NodeList trackSegmentList = firstTrackElement.getElementsByTagName("trkseg");
				int totalSegments = trackSegmentList.getLength();
				if (totalSegments == 1) // Only single-segment tracks are handled
				{
					Node firstTrackSegment = trackSegmentList.item(0);

					if (firstTrackSegment.getNodeType() == Node.ELEMENT_NODE)
					{
						firstTrackSegment = (Element) firstTrackSegment;

						NodeList segmentPointList = ((Element) firstTrackSegment).getElementsByTagName("trkpt");
						int totalPoints = segmentPointList.getLength();

						List<TrackPoint> trackPoints = new ArrayList<TrackPoint>(totalPoints);
						for (int j=0; j < segmentPointList.getLength(); j++)
						{
							Node firstSegmentPoint = segmentPointList.item(j);

							// attributes, converted to micro-degrees
							NamedNodeMap attributes = firstSegmentPoint.getAttributes();
							int point_lat = (int)Math.round(Double.parseDouble(attributes.getNamedItem("lat").getNodeValue())*1e6);
							int point_lon = (int)Math.round(Double.parseDouble(attributes.getNamedItem("lon").getNodeValue())*1e6);

							// Elevation in meters encoded with two decimal place precision for a resolution of 1cm
							int point_ele = 0;

							if (firstSegmentPoint.getNodeType() == Node.ELEMENT_NODE)
							{
								firstSegmentPoint = (Element) firstSegmentPoint;

								NodeList pointElevationList = ((Element) firstSegmentPoint).getElementsByTagName("ele");
								if(pointElevationList.getLength() > 0)
								{
									// The cast truncates toward zero, so 12.349 m becomes 1234.
									point_ele = (int)(100 * Double.parseDouble(pointElevationList.item(0).getTextContent()));
								}
							}

							TrackPoint.Builder trackpoint_builder = new TrackPoint.Builder();
							trackpoint_builder.mLate6 = point_lat;
							trackpoint_builder.mLone6 = point_lon;
							trackpoint_builder.mEleme2 = point_ele;

							trackPoints.add(trackpoint_builder.build());
						}

						// Assign each point the lowest zoom level (5 to 21) at which it is shown
						for (int zoom = 5; zoom <= 21; zoom++)
						{
							// The reference resets on every zoom pass; point 0 always goes through
							// the else branch first and overwrites it.
							int last_added_late6 = 0;
							int last_added_lone6 = 0;

							for (int j=0; j < totalPoints; j++)
							{
								int new_point_late6 = trackPoints.get(j).mLate6;
								int new_point_lone6 = trackPoints.get(j).mLone6;
								int new_point_eleme2 = trackPoints.get(j).mEleme2;
								int new_point_zlfo = trackPoints.get(j).mZlfo;

								// First and last points, and every point at zoom 21, are always shown
								if (j != 0 && j != totalPoints-1 && zoom != 21)
								{
									// A point already given a lower zoom is shown at this zoom
									// too, so it becomes the reference without being measured.
									if (new_point_zlfo >= 0)
									{
										last_added_late6 = new_point_late6;
										last_added_lone6 = new_point_lone6;
									}
									else
									{
										// Pixel distance from the last kept point, latitude difference scaled for Mercator
										double lat_point_late6 = Math.max(Math.abs(new_point_late6), Math.abs(last_added_late6)) / 1e6;

										// Tile count across the map at this zoom, for example 32
										// at zoom 5.
										double map_tiles_per_zl = Math.pow(2, zoom);

										double r = Math.pow(new_point_lone6 - last_added_lone6, 2);

										// 6.2831853/360 turns degrees into radians; the larger
										// absolute latitude of the pair sets the stretch, so at 60
										// degrees cos is 0.5 and the latitude gap counts double.
										double mercator_late6d_adjust_factor = Math.cos(lat_point_late6 * 6.2831853 / 360);

										double hybrid_vis_x_dist = Math.sqrt(Math.pow(new_point_late6 - last_added_late6, 2) / Math.pow(mercator_late6d_adjust_factor, 2) + r);

										// 256 pixels per tile over 360 degrees, per micro-degree
										double floating_point_base_1_vis_zoom_metric = hybrid_vis_x_dist * map_tiles_per_zl * 7.111111111111111e-07;
										// At zoom 5 the factor is 32 * 7.11e-7, so a gap over
										// about 219,727 micro-degrees (0.22 degrees of longitude)
										// passes, while at zoom 20 about 6.7 micro-degrees is
										// enough.
										if (floating_point_base_1_vis_zoom_metric > 5.0) // 5 pixel display allowance
										{
											if (new_point_zlfo < 0)
											{
												TrackPoint.Builder trackpoint_builder = new TrackPoint.Builder();
												trackpoint_builder.mLate6 = new_point_late6;
												trackpoint_builder.mLone6 = new_point_lone6;
												trackpoint_builder.mEleme2 = new_point_eleme2;
												trackpoint_builder.mZlfo = zoom;
												// TrackPoint is immutable, so a copy carrying the
												// new zoom replaces the entry at the same index and
												// the list order is unchanged.
												trackPoints.set(j, trackpoint_builder.build());
											}
											// Only points that pass the threshold move the
											// reference, so short steps add up until their total
											// gap from the last kept point exceeds five pixels.
											last_added_late6 = new_point_late6;
											last_added_lone6 = new_point_lone6;
										}
									}
								}
								else
								{
									// Endpoints get zoom 5 on the first pass, and at zoom 21 every
									// point still unassigned gets 21, so after the loop no point
									// keeps -1.
									last_added_late6 = new_point_late6;
									last_added_lone6 = new_point_lone6;
									if (new_point_zlfo < 0)
									{
										TrackPoint.Builder trackpoint_builder = new TrackPoint.Builder();
										trackpoint_builder.mLate6 = new_point_late6;
										trackpoint_builder.mLone6 = new_point_lone6;
										trackpoint_builder.mEleme2 = new_point_eleme2;
										trackpoint_builder.mZlfo = zoom;
										trackPoints.set(j, trackpoint_builder.build());
									}
								}
							}
						}

						// TrackSegment copies the list, so the entries replaced above are final.
						TrackSegment.Builder trackSegment_builder = new TrackSegment.Builder();
						trackSegment_builder.mTrackPoints = trackPoints;
						TrackSegment trackSegment = new TrackSegment(trackSegment_builder);
						trackSegments.add(trackSegment);
					}

					Track.Builder track_builder = new Track.Builder();
					track_builder.mTrackName = track_label;
					track_builder.mTrackDesc = track_description;
					track_builder.mTrackSegments = trackSegments;

					Track track = new Track(track_builder);

					tracks.add(track);

					System.out.println("Got track:" + track);
				}
			}
		}

		Gpx.Builder gpx_builder = new Gpx.Builder();
		gpx_builder.mWaypoints = waypoints;
		gpx_builder.mTracks = tracks;

		Gpx gpx = new Gpx(gpx_builder);

		return gpx;
	}
}
