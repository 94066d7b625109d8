/*
 * Turns a Google Maps Directions XML response into an ordered list of LatLng points for drawing a
 * route. fetchDocument requests the XML for an origin, destination and travel mode, and parses it
 * into a DOM with external entities and external DTD loading turned off. parseDirections walks
 * every "step" element, adding its start location, then the decoded points of its polyline, then
 * its end location. decodePolyline turns the encoded polyline string into coordinates. No state is
 * kept between calls.
 */
package at.evterel.hotelvienna.utils.directions;

import app.util.AppLogger;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Clase responsable de obtener las direcciones encoded en XML desde el servicio
 * de maps.
 */
public class DirectionsFetcher {


    /**
     * Decodifica un string que tiene las direcciones encoded para poder ser
     * parseado.
     * @param encoded String a ser decodificado.
     */
    private ArrayList<LatLng> decodePolyline(String encoded) {

        ArrayList<LatLng> poly = new ArrayList<LatLng>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        // Each point takes two variable-length values, a latitude delta then a longitude delta.
        // Both are read in full before the point is added.
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character minus 63 is a 6-bit chunk: the low 5 bits are data, and 0x20
                // means another chunk follows. Chunks fill the value from the low bits up, 5 bits
                // at a time. A truncated string runs index past len inside this loop and throws
                // StringIndexOutOfBoundsException.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // Zigzag decoding: a set low bit marks a negative value. For example, result 3 gives
            // ~1 = -2, and result 4 gives 2.
            int dlat = ((result & 0x01) != 0 ? ~(result >> 1) : (result >> 1));
            // The deltas are summed, so lat and lng hold absolute values in units of 1e-5 degrees.
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 0x01) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Dividing by 1E5 turns the integer units into degrees. For example, 4820850 becomes
            // 48.2085.
            poly.add(new LatLng( (((double) lat / 1E5)),(((double) lng / 1E5))));
        }

        return poly;
    }


    /**
     * A feature the parser implementation rejects is logged rather than failing, so the remaining
     * settings are still applied.
     */
    private static void setFeatureIfSupported(DocumentBuilderFactory factory, String feature, boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }


    /**
     * Devuelve el index en NodeList en que se encuentra el nodo.
     * Si no lo encuentra devuelve -1.
     */
    private int indexOfNode(NodeList list, String nom_tag){

        // This is a linear scan that returns the first child whose name matches exactly. The index
        // refers to the raw child list, which can also hold whitespace text nodes.
        for(int i=0; i < list.getLength(); i++){
            Node node = list.item(i);
            if(node.getNodeName().equals(nom_tag)) { return i; }
        }

        return -1;
    }


    /**
     * Genera el ArrayList de LatLng con el docuemento DOM.
     */
    public ArrayList<LatLng> parseDirections(Document directionDocument) {

        ArrayList<LatLng> directions = new ArrayList<LatLng>();

        // Matches every "step" element anywhere in the document, in document order.
        NodeList listOfSteps = directionDocument.getElementsByTagName("step");
        if (listOfSteps.getLength() > 0) {

            for (int i = 0; i < listOfSteps.getLength(); i++) {
                Node node = listOfSteps.item(i);
                NodeList list = node.getChildNodes();
                Node latNode, longNode;
                String latString, longString;

                // Recorre los pasos antes de hacer el polyline
                Node start_location_node = list.item( indexOfNode(list, "start_location") );
                // If a step lacks "start_location", indexOfNode returns -1 and item(-1) returns
                // null, so this call throws NullPointerException. In DirectionsTask, that
                // exception turns into the error toast.
                NodeList nodesForLat = start_location_node.getChildNodes();
                latNode = nodesForLat.item( indexOfNode(nodesForLat,"lat") );
                // The text must be a plain decimal number, or Double.parseDouble throws
                // NumberFormatException.
                double lat = Double.parseDouble(latNode.getTextContent());
                longNode = nodesForLat.item( indexOfNode(nodesForLat,"lng") );
                double lng = Double.parseDouble(longNode.getTextContent());
                directions.add(new LatLng(lat, lng));

                // Recorre las coordenadas del polyline
                Node path_node = list.item( indexOfNode(list, "polyline") );
                NodeList list_to_points = path_node.getChildNodes();
                Node points_node = list_to_points.item( indexOfNode(list_to_points, "points") );
                // The decoded polyline points go between the step's start and end points, keeping
                // the route in travel order.
                ArrayList<LatLng> points_array = this.decodePolyline(points_node.getTextContent());
                for(int ii=0; ii < points_array.size(); ii++){
                    directions.add(new LatLng(points_array.get(ii).latitude, points_array.get(ii).longitude));
                }

                // Recorre los pasos al hacer el polyline
                Node end_location_node = list.item( indexOfNode(list, "end_location") );
                nodesForLat = end_location_node.getChildNodes();
                latNode = nodesForLat.item( indexOfNode(nodesForLat,"lat") );
                lat = Double.parseDouble(latNode.getTextContent());
                longNode = nodesForLat.item( indexOfNode(nodesForLat,"lng") );
                lng = Double.parseDouble(longNode.getTextContent());
                directions.add(new LatLng(lat, lng));
            }
        }

        return directions;
    }


    /**
     * Genera el Document con los datos de las direcciones desde el servicio de
     * google maps.
     * @param origin Ubicación de origen.
     * @param dest Ubicación de destino.
     * @param directionsMode Modo de viaje a mostrar (driving,walking,etc)
     * @return Documento con la ruta solicitada.
     */
    public Document fetchDocument(LatLng origin,LatLng dest,String directionsMode) {

        // The coordinates are written with Double's default string form. directionsMode is
        // appended unencoded, as given.
        final String url = "http://maps.googleapis.com/maps/api/directions/xml?"
                + "origin=" + origin.latitude + "," + origin.longitude
                + "&destination=" + dest.latitude + "," + dest.longitude + "&sensor=false&units=metric&mode=" + directionsMode;

        Document document = null;
        InputStream in = null;


        try {

            java.net.URL urlTmp = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) urlTmp.openConnection();
            // Timeouts in milliseconds: 10 seconds to read and 15 seconds to connect.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.connect();

            int response = urlConnection.getResponseCode();
            // Only status 200 is parsed. Any other status is logged and returns null without an
            // exception, and the finally block still runs.
            if(response == 200){
                in = urlConnection.getInputStream();

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // External general and parameter entities, external DTD loading, XInclude and
                // entity expansion are all turned off. The parser therefore reads only what the
                // response itself contains.
                setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
                setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
                setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                factory.setXIncludeAware(false);
                factory.setExpandEntityReferences(false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                document = builder.parse(in);

            }
            else {
                AppLogger.info("response:" + response);
                return null;
            }





        } catch (Exception e) {
            // Network and parse errors both end as a null document, so the caller cannot tell them
            // apart.
            e.printStackTrace();
            document = null;

        }
        finally {
            if(in != null){
                try {
                    in.close();
                }
                catch (IOException e){
                    e.printStackTrace();
                }
            }
        }

        return document;
    }


}
