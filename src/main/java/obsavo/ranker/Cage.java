/*
 * Holds one ranking session: the individuals being ranked, the interaction values between them,
 * and their current order. The constructor wraps each Individual in an IndividualHeader and
 * deep-copies the matrix, so the cage owns its data. print renders the matrix as a text table
 * reordered by ranks. dumpToXML and loadFromXML carry the same fields through a small XML format
 * and share one DocumentBuilderFactory.
 */
package obsavo.ranker;

import obsavo.db.Obsavo;
import obsavo.db.Individual;
import obsavo.db.InteractionSpec;
import obsavo.db.RankingIdentifier;
import obsavo.ranker.ranking.Ranking;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class Cage
{
    public final RankingIdentifier rankingId;
    public final InteractionSpec interactionSpec;
    public final IndividualHeader[] individuals;
    /**
     * Display order: ranks.get(k) is the index, into individuals and matrix, of the individual
     * shown at position k. Both print and dumpToXML read it this way.
     */
    public final Ranking ranks;
    /**
     * Indexed by original individual position, not by rank. Cell (i, j) holds the value for that
     * pair, and 0 means no interaction.
     */
    public final int[][] matrix;
    
    public Cage(RankingIdentifier rankingId, InteractionSpec interactionSpec, Individual[] individuals, int[] ranks, int[][] interactionMatrix) {
	this.rankingId = rankingId;
	
	this.interactionSpec = interactionSpec;

	this.individuals = new IndividualHeader[individuals.length];

	for (int i = 0; i < individuals.length; i++)
	    this.individuals[i] = new IndividualHeader(individuals[i]);
	
	// With no saved order, the Ranking is built from the individual count alone.
	if (ranks == null)
	    this.ranks = new Ranking(individuals.length);
	else
	    this.ranks = new Ranking(ranks);
	
	// Copy each row as well as the outer array, so later changes to the caller's matrix never
	// reach this cage, and changes here never reach the caller.
	this.matrix = interactionMatrix.clone();
	for (int i = 0; i < interactionMatrix.length; i++)
	    this.matrix[i] = interactionMatrix[i].clone();
    }

    /**
     * Fresh cage with no saved order; passes null ranks on to the main constructor.
     */
    public Cage(RankingIdentifier rankingId, InteractionSpec interactionSpec, Individual[] individuals, int[][] interactionMatrix) {
	this(rankingId, interactionSpec, individuals, null, interactionMatrix);	
    }

    private void printRepeat(PrintStream out, int n, String s) {
	for (int i = 0; i < n; i++)
	    out.print(s);
    }
    
    /**
     * Writes the id, spec and current time, then the short names written vertically as column
     * headings, a row of rank numbers and an underline. After that comes one row per position,
     * giving the name, the rank and that row's matrix values in rank order.
     */
    public void print(PrintStream out) {
	out.println(rankingId);
	out.println(interactionSpec);
	out.println("Printed on " + Obsavo.datetimeToString(Calendar.getInstance().getTime()));
	out.println();

	// The name column is as wide as the longest short name.
	int snameWidth = 0;
 	for (int i = 0; i < individuals.length; i++) {
	    int snameLength = individuals[i].sname.length();
	    
	    if (snameWidth < snameLength) snameWidth = snameLength;
	}

	// Digit count of size()+1: with 9 individuals this is the length of "10", so 2 columns are
	// reserved even though the largest rank printed is 9.
	int rankWidth = Integer.toString(ranks.size() + 1).length();
	
 	// Every matrix column is as wide as the widest value or rank number. For example, rankWidth
 	// 2 and a largest value of 135 give 3, or 4 with the leading space.
 	int entryWidth = rankWidth;
	for (int i = 0; i < matrix.length; i++)
	    for (int j = 0; j < matrix[i].length; j++) {
		int n = Integer.toString(matrix[i][j]).length();
		
		if (entryWidth < n) entryWidth = n;
	    }

	// We always reserve 1 space before every matrix entry
	int matrixFormatWidth = 1 + entryWidth;
	
	// One output line per character of the longest short name; each column shows the i-th
	// character of its individual's name, or blanks when the name is shorter. For example, the
	// names AB and C in that order give a line with A and C, then a line with only B.
	for (int i = 0; i < snameWidth; i++) {
	    // The indent equals snameWidth + 1 + rankWidth + 1, the width of each data row's "name
	    // rank|" prefix, so the headings line up over the matrix columns.
	    printRepeat(out, snameWidth + 1 + rankWidth + 1, " ");	    
	    
	    for (int j = 0; j < individuals.length; j++) {
		String sname = individuals[ranks.get(j)].sname;
		
		if (sname.length() > i)
		    out.format("%1$" + matrixFormatWidth + "s", "" + sname.charAt(i));
		else 
		    printRepeat(out, matrixFormatWidth, " ");
	    }
	    
	    out.println();
	}

	printRepeat(out, snameWidth + 1 + rankWidth + 1, " ");

	for (int i = 0; i < individuals.length; i++)
	    out.format("%1$" + matrixFormatWidth + "d", i + 1);

	out.println();

	printRepeat(out, snameWidth + 1 + rankWidth + 1, " ");
	
	// The underline spans exactly the n matrix columns of matrixFormatWidth each.
	printRepeat(out, individuals.length * matrixFormatWidth, "_");
	
	out.println();
	
	for (int i = 0; i < individuals.length; i++) {
	    String sname = individuals[ranks.get(i)].sname;
	    
	    out.format("%1$" + snameWidth + "s %2$" + rankWidth + "d|", sname, i+1);
	    
	    for (int j = 0; j < individuals.length; j++) {
		// Both row and column go through ranks, so the table shows the matrix permuted into rank
		// order while matrix itself keeps the original order.
		int v = matrix[ranks.get(i)][ranks.get(j)];

		// The diagonal prints X and zero cells print a dot, each right-aligned to the column
		// width, so every column keeps the same width.
		if (i == j) {
		    printRepeat(out, matrixFormatWidth - 1, " ");
		    out.print("X");
		} else if (v != 0)
		    out.format("%1$" + matrixFormatWidth + "d", v);
		else {
		    printRepeat(out, matrixFormatWidth - 1, " ");		    
		    out.print(".");
		}
	    }
	    
	    out.println();
	}

	out.println();
    }

    /**
     * A single factory serves both dumping and loading. The feature that loadFromXML sets on it
     * stays set for every builder made afterwards.
     */
    private static DocumentBuilderFactory _factory = DocumentBuilderFactory.newInstance();
    
    /**
     * Builds a <ranking> document holding the id and spec elements, <individuals n>, <ranks n>
     * with one <rank i> per position, and a sparse <matrix n>. It then writes the document to the
     * file. Matrix entries use original indices, not rank positions.
     */
    public void dumpToXML(File file) throws Obsavo.DumpToXMLException
    {
	try {
	    DocumentBuilder builder = _factory.newDocumentBuilder();
	  
	    Document doc = builder.newDocument();

	    Element rankingEl = doc.createElement("ranking");
	    doc.appendChild(rankingEl);
	  
	    rankingEl.appendChild(rankingId.toXML(doc));
	    rankingEl.appendChild(interactionSpec.toXML(doc));
	  
	    Element individualsEl = doc.createElement("individuals");
	    individualsEl.setAttribute("n", String.valueOf(individuals.length));
	    rankingEl.appendChild(individualsEl);
      
	    for (int i = 0; i < individuals.length; i++)
		individualsEl.appendChild(individuals[i].toXML(doc));

	    Element ranksEl = doc.createElement("ranks");
	    ranksEl.setAttribute("n", String.valueOf(ranks.size()));
	    rankingEl.appendChild(ranksEl);      
	    
	    for (int i = 0; i < ranks.size(); i++) {
	        Element rankEl = doc.createElement("rank");
	        rankEl.setAttribute("i", String.valueOf(ranks.get(i)));
		
		ranksEl.appendChild(rankEl);
	    }
	    
	    Element matrixEl = doc.createElement("matrix");
	    matrixEl.setAttribute("n", String.valueOf(individuals.length));
	    rankingEl.appendChild(matrixEl);      
 
	    for (int i = 0; i < individuals.length; i++)
		for (int j = 0; j < individuals.length; j++) {
		    // Zero cells are left out; loadFromXML starts from an all-zero matrix, so absent
		    // entries read back as 0.
		    if (matrix[i][j] != 0) {
			Element entryEl = doc.createElement("entry");
			entryEl.setAttribute("i", String.valueOf(i));
			entryEl.setAttribute("j", String.valueOf(j));
			entryEl.setAttribute("v", String.valueOf(matrix[i][j]));
		      
			matrixEl.appendChild(entryEl);
		    }
		}
	    
	    // A transformer made without a stylesheet copies the DOM to the file unchanged.
	    TransformerFactory transformerFactory = TransformerFactory.newInstance();
	    Transformer transformer = transformerFactory.newTransformer();
	    DOMSource source = new DOMSource(doc);
	    StreamResult result = new StreamResult(file);
	  
	    transformer.transform(source, result);
	} catch (ParserConfigurationException e) {
	    throw new Obsavo.DumpToXMLException("XML parser configuration error", e);
	} catch (TransformerConfigurationException e) {
	    throw new Obsavo.DumpToXMLException("XML transformer configuration error", e);
	} catch (TransformerException e) {
	    throw new Obsavo.DumpToXMLException("XML transformer error", e);
	} catch (TransformerFactoryConfigurationError e) {
	    throw new Obsavo.DumpToXMLException("XML transformer factory configuration error", e);
	}
    }  
  
    /**
     * Walks the direct child elements of the root and fills each part by element name. Unknown
     * names are skipped, and a later element of the same name replaces an earlier one. A missing
     * <ranks> leaves ranks null, so the constructor builds a default Ranking.
     */
    public static Cage loadFromXML(File file) throws Obsavo.LoadFromXMLException {
	try {
	    // Refuse DOCTYPE declarations so external entities are never resolved
	    _factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

	    DocumentBuilder builder = _factory.newDocumentBuilder();

	    Document doc = builder.parse(file);
	  
	    Element rankingEl = doc.getDocumentElement();
	
	    RankingIdentifier rankingId = null;
	    InteractionSpec interactionSpec = null;
	    Individual[] individuals = null;
	    int[] ranks = null;
	    int[][] entries = null;
	  
	    for (Node child = rankingEl.getFirstChild();
		 child != null;
		 child = child.getNextSibling()) {
		if (child.getNodeType() == Node.ELEMENT_NODE) {
        	    Element el = (Element)child;
	
		    if (el.getNodeName().equals("rankingId"))
			rankingId = RankingIdentifier.fromXML(el);
		    else if (el.getNodeName().equals("interactionSpec"))
			interactionSpec = InteractionSpec.fromXML(el);
		    else if (el.getNodeName().equals("individuals")) {
			// The n attribute sizes the array, and the number of child elements must equal it,
			// checked in both directions. Non-element nodes such as whitespace text are skipped
			// and not counted.
			int n = Integer.parseInt(el.getAttribute("n"));
		  
			individuals = new Individual[n];

			int i = 0;
		  
	        	for (Node child2 = el.getFirstChild();
			     child2 != null;
			     child2 = child2.getNextSibling()) {
			    if (child2.getNodeType() != Node.ELEMENT_NODE)
				continue;
			    if (i >= n)
				throw new Obsavo.LoadFromXMLException("element <individuals> contains too many <individual> subelements");
			    
			    individuals[i] = Individual.fromXML((Element)child2);
			    
			    i++;
	        	}
			
			if (i < n)
			    throw new Obsavo.LoadFromXMLException("element <individuals> contains too few <individual> subelements");
		    }
		    else if (el.getNodeName().equals("ranks")) {
			int n = Integer.parseInt(el.getAttribute("n"));
		  
			ranks = new int[n];

			int i = 0;
		  
	        	for (Node child2 = el.getFirstChild();
			     child2 != null;
			     child2 = child2.getNextSibling()) {
			    if (child2.getNodeType() != Node.ELEMENT_NODE)
				continue;
			    if (i >= n)
				throw new Obsavo.LoadFromXMLException("element <ranks> contains too many <rank> subelements");

			    // Stores positions in document order, so the k-th <rank> becomes ranks[k].
			    ranks[i] = Integer.parseInt(((Element)child2).getAttribute("i"));
			    
			    i++;
	        	}
			
			if (i < n)
			    throw new Obsavo.LoadFromXMLException("element <ranks> contains too few <rank> subelements");			
		    }
		    else if (el.getNodeName().equals("matrix")) {
			int n = Integer.parseInt(el.getAttribute("n"));
		  
			// Every cell starts at 0, the value that dumpToXML omits.
			entries = new int[n][n];
			
			for (int i = 0; i < n; i++)
			    for (int j = 0; j < n; j++)
				entries[i][j] = 0;
				
	        	for (Node child2 = el.getFirstChild();
			     child2 != null;
			     child2 = child2.getNextSibling()) {
			    if (child2.getNodeType() != Node.ELEMENT_NODE)
				continue;
			    int i = Integer.parseInt(((Element)child2).getAttribute("i"));
			    int j = Integer.parseInt(((Element)child2).getAttribute("j"));
			    int v = Integer.parseInt(((Element)child2).getAttribute("v"));
			    
			    // Each entry needs i and j in 0..n-1 and v above 0. For example, with n = 3, i='3'
			    // is rejected.
			    if (i < 0 || i >= n)
				throw new Obsavo.LoadFromXMLException("index i of element <entry i='" + i + "' .../> is out of bounds");
			    if (j < 0 || j >= n)
				throw new Obsavo.LoadFromXMLException("index j of element <entry ... j='" + j + "' .../> is out of bounds");
			    if (v <= 0)
				throw new Obsavo.LoadFromXMLException("value v of element <entry ... v='" + v + "/> element is not positive");
			    
			    entries[i][j] = v;
	        	}
		    }
	      	}
	    }

	    return new Cage(rankingId, interactionSpec, individuals, ranks, entries);
	} catch (ParserConfigurationException e) {
	    throw new Obsavo.LoadFromXMLException("XML parser configuration error", e);
	} catch (SAXException e) {
	    throw new Obsavo.LoadFromXMLException("XML parsing error", e);
	} catch (IOException e) {
	    throw new Obsavo.LoadFromXMLException("error reading file " + file, e);
	}
    }
}
