/*
 * Collects hardware facts about a cluster node (CPU, NVIDIA GPUs, MIC cards, total memory) by
 * running shell commands on that node through a RemoteCommandExecutor and parsing what they print.
 * Each method builds its own command, reads the output of the returned process line by line or as
 * XML, and fills model objects. Failures to run the command or read its output are printed rather
 * than thrown. An output line containing "command not found" raises CommandNotFoundException,
 * which the CPU, GPU and memory methods pass on to the caller.
 */
package impl.evterio.integration.infoLookup;

import com.evterio.infrastructure.Paths;
import com.evterio.integration.command.RemoteCommandExecutor;
import com.evterio.integration.command.exception.CommandExecutionException;
import com.evterio.integration.command.exception.CommandNotFoundException;
import com.evterio.model.CPU;
import com.evterio.model.GPU;
import com.evterio.model.MIC;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class HostInfoLookup {
	
	private RemoteCommandExecutor commandExecutor;

	
	public HostInfoLookup(RemoteCommandExecutor commandExecutor) {
		this.commandExecutor = commandExecutor;
	}

	/**
	 * Whenever it returns, the list holds exactly one CPU, empty if the command failed. All
	 * matching lines write into that same object, so on a node with several processors the values
	 * of the last one listed win.
	 */
	public List<CPU> getHostCPUInfo(String hostname) throws CommandNotFoundException
	{
		List<CPU> cpus = new ArrayList<CPU>();
		CPU cpu = new CPU();
		try
		{
			Process p = commandExecutor.executeHost(hostname, Paths.CAT + " /proc/cpuinfo | grep 'model name\\|\\cpu MHz\\|cache size'");
			InputStream input = p.getInputStream();
			BufferedReader reader =	new BufferedReader(new InputStreamReader(input));
			String line;
			String[] tokens;
			
			while((line=reader.readLine())!=null)
			{
				if(line.contains("command not found")) throw new CommandNotFoundException(line);
				
				// A line such as "cpu MHz : 2400.600" splits into the label and " 2400.600". Only
				// tokens[1] is used, and that text keeps its leading space because nothing trims
				// it.
				tokens = line.split(":");
				if(tokens.length>1)
				{
					// getCPUFied returns -1 for lines that match none of the three labels; no case
					// handles -1, so those lines are skipped.
					switch(getCPUFied(tokens[0]))
					{
						case 0:
							cpu.setModel_name(tokens[1]);
							break;
						case 1:
							try
							{
								// Double.parseDouble ignores surrounding whitespace, so "
								// 2400.600" parses and rounds to 2401. A value that cannot be
								// parsed leaves mhz as it was.
								cpu.setMhz(Math.round(Double.parseDouble(tokens[1])));
							}catch(NumberFormatException e){}
							break;
						case 2:
							cpu.setCache(tokens[1]);
							break;
					}
				}
			}
			
			reader.close();
			input.close();
			p.destroy();

		} catch (CommandExecutionException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} 
		cpus.add(cpu);
		return cpus;
	}
	
	/**
	 * Runs nvidia-smi twice: the first pass only scans the output for "command not found", and the
	 * second feeds the XML output to the DOM parser. A parser or SAX failure gives an empty list.
	 * A runtime failure while walking the document returns the GPUs added before it.
	 */
	public List<GPU> getHostGPUsInfo(String hostname) throws CommandNotFoundException 
	{
		List<GPU> gpus = new ArrayList<GPU>();
		GPU gpu;
		try
		{
			Process p = commandExecutor.executeHost(hostname,"nvidia-smi -q --xml-format");
			InputStream input = p.getInputStream();
			BufferedReader reader =	new BufferedReader(new InputStreamReader(input));
			String line;
			NodeList childnodes;
			int i, j, k;
			NodeList gpunodelist;
			NamedNodeMap attrs;
			String id;
			
			while((line=reader.readLine())!=null)
			{
				if(line.contains("command not found")) throw new CommandNotFoundException(line);
			}

			/* Run the query again and process its XML output */
			p = commandExecutor.executeHost(hostname,"nvidia-smi -q --xml-format");
			input = p.getInputStream();				
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringElementContentWhitespace(true);
			// External general and parameter entities are switched off so the parser does not load
			// files or URLs named in the document.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder;
			builder = factory.newDocumentBuilder();
			

			// Warnings and errors reported here are ignored; a SAXException that still escapes
			// parse is swallowed by the catch below.
			builder.setErrorHandler(new ErrorHandler() {
				public void warning(SAXParseException exception)
						throws SAXException {
				}
				public void fatalError(SAXParseException exception)
						throws SAXException {
				}
				public void error(SAXParseException exception)
						throws SAXException {
				}
			});

			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId)
						throws SAXException, IOException {
					// Returning empty input for a system id containing "nvsmi_device" lets parsing
					// go on without reading that file. Any other id returns null, which leaves the
					// parser's default resolution in place.
					if (systemId.contains("nvsmi_device")) {
						return new InputSource(new StringReader(""));
					}
					return null;
				}
			});
			
			Document doc = builder.parse(input);
			doc.getDocumentElement().normalize();

			gpunodelist = doc.getElementsByTagName("gpu");
			for(i=0; i < gpunodelist.getLength();i++)
			{
				Node gpunode = gpunodelist.item(i);
				attrs = gpunode.getAttributes();

				// Only a gpu element whose first attribute is named id becomes a GPU, and the
				// attribute value is stored as the GPU's id.
				if(attrs.item(0).getNodeName().equals("id"))
				{
					id = attrs.item(0).getNodeValue();
					gpu = new GPU();
					gpu.setId(id);

					childnodes = gpunode.getChildNodes();
					// Only the gpu element's direct children are read, and for the grouped
					// readings their direct children; every value is stored as raw text without
					// parsing.
					for(j=0;j<childnodes.getLength();j++)
					{
						Node node = childnodes.item(j);
						if(node.getNodeName().equals("product_name"))
						{ 
							// An empty element has no text child, so item(0) is null and the field
							// stays unset.
							if(node.getChildNodes().item(0)!=null)
								gpu.setModel_name(node.getChildNodes().item(0).getNodeValue());
						}
						else if(node.getNodeName().equals("fan_speed"))
						{ 
							if(node.getChildNodes().item(0)!=null)
								gpu.setFan_speed(node.getChildNodes().item(0).getNodeValue());
						}
						else if(node.getNodeName().equals("utilization"))
						{
							NodeList childnodes2 = node.getChildNodes();
							for(k=0;k<childnodes2.getLength();k++)
							{
								Node node2 = childnodes2.item(k);
								if(node2.getNodeName().equals("gpu_util"))
								{
									if(node2.getChildNodes().item(0)!=null)
										gpu.setGpu_util(node2.getChildNodes().item(0).getNodeValue());
								}
								else if(node2.getNodeName().equals("memory_util"))
								{
									if(node2.getChildNodes().item(0)!=null)
										gpu.setMemory_util(node2.getChildNodes().item(0).getNodeValue());
								}
							}
						}
						else if(node.getNodeName().equals("temperature"))
						{
							NodeList childnodes2 = node.getChildNodes();
							for(k=0;k<childnodes2.getLength();k++)
							{
								Node node2 = childnodes2.item(k);
								if(node2.getNodeName().equals("gpu_temp"))
								{ 
									if(node2.getChildNodes().item(0)!=null)
										gpu.setGpu_temp(node2.getChildNodes().item(0).getNodeValue());
								}
							}
						}
						else if(node.getNodeName().equals("power_readings"))
						{
							NodeList childnodes2 = node.getChildNodes();
							for(k=0;k<childnodes2.getLength();k++)
							{
								Node node2 = childnodes2.item(k);
								if(node2.getNodeName().equals("power_draw"))
								{ 
									if(node2.getChildNodes().item(0)!=null)
										gpu.setPower_draw(node2.getChildNodes().item(0).getNodeValue());
								}
							}
						}
						else if(node.getNodeName().equals("clocks"))
						{
							NodeList childnodes2 = node.getChildNodes();
							for(k=0;k<childnodes2.getLength();k++)
							{
								Node node2 = childnodes2.item(k);
								if(node2.getNodeName().equals("graphics_clock"))
								{ 
									if(node2.getChildNodes().item(0)!=null)
										gpu.setGraphics_clock(node2.getChildNodes().item(0).getNodeValue());
								}
								else if(node2.getNodeName().equals("sm_clock"))
								{
									if(node2.getChildNodes().item(0)!=null)
										gpu.setSm_clock(node2.getChildNodes().item(0).getNodeValue());
								}
								else if(node2.getNodeName().equals("mem_clock"))
								{
									if(node2.getChildNodes().item(0)!=null)
										gpu.setMem_clock(node2.getChildNodes().item(0).getNodeValue());
								}
							}
						}
					}
					gpus.add(gpu);
				}
				input.close();
				p.destroy();
			}
		}  catch (CommandExecutionException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException | SAXException e) {

		} catch(RuntimeException e)
		{
			// Catching RuntimeException keeps a failure while walking the DOM from escaping; the
			// GPUs added before it are still returned.
			e.printStackTrace();
		}
		return gpus;
	}
	
	/**
	 * This method declares no CommandNotFoundException. The one thrown inside is caught by the
	 * final catch (Exception) and printed, and the MICs collected so far are returned.
	 */
	public List<MIC> getHostMICsInfo(String hostname)
	{
		List<MIC> mics = new ArrayList<MIC>();
		MIC mic=null;
		try
		{
			Process p =commandExecutor.executeHost(hostname," micinfo |  sed -e 's/^[ \t]*//' ");
			InputStream input = p.getInputStream();
			BufferedReader reader =	new BufferedReader(new InputStreamReader(input));
			String line;
			String[] tokens;
			while((line=reader.readLine())!=null)
			{
				if(line.contains("command not found")) throw new CommandNotFoundException(line);
				
				// Each "Device No" line stores the previous MIC and starts a new one, so the field
				// lines that follow apply to the most recent device.
				if(line.contains("Device No"))
				{
					if(mic!=null ) mics.add(mic);
					mic = new MIC();
					
					// Splitting on both ':' and ',' turns "Device No: 0, Device Name: mic0" into
					// four tokens. After trimming, tokens[1] gives id "0" and tokens[3] gives
					// model name "mic0".
					tokens = line.split("[:,]");
					if(tokens.length>=4)
					{
						String aux = tokens[1];
						aux=aux.trim();
						mic.setId(aux);
						aux = tokens[3];
						aux=aux.trim();
						mic.setModel_name(aux);
					}
				}
				else
				{
					tokens = line.split(":");
					if(tokens.length>1)
					{
						switch(getMICFied(tokens[0]))
						{
							case 0:
								try
								{
									String aux = tokens[1];
									aux=aux.trim();
									mic.setActive_cores(Integer.parseInt(aux));
								}catch(NumberFormatException e){}
								break;
							case 1:	
								String aux = tokens[1];
								aux=aux.trim();
								mic.setFrequency(aux);
								break;
							case 2:
								aux = tokens[1];
								aux=aux.trim();
								mic.setTemp(aux);
								break;
							case 3:
								aux = tokens[1];
								aux=aux.trim();
								mic.setMemory(aux);
								break;
						}
					}
				}
			}
			// No "Device No" line follows the last device, so it is added here after the loop.
			if(mic!=null ) mics.add(mic);
			reader.close();
			input.close();
			p.destroy();

		}catch (CommandExecutionException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mics;
	}
	
	/**
	 * Converts MemTotal from kB to GiB by dividing by 1048576. For example, "MemTotal: 16384000
	 * kB" splits on whitespace to 16384000, which gives 15.625. It returns at the first line it
	 * can parse, and returns 0 when no line parses or the command fails.
	 */
	public float getHostMemInfo(String hostname) throws CommandNotFoundException
	{
		try
		{
			Process p = commandExecutor.executeHost(hostname,Paths.CAT + " /proc/meminfo | grep 'MemTotal'");
			InputStream input = p.getInputStream();
			BufferedReader reader =	new BufferedReader(new InputStreamReader(input));
			String line;
			String[] tokens = null;
			
			while((line=reader.readLine())!=null)
			{
				if(line.contains("command not found")) throw new CommandNotFoundException(line);
			
				tokens = line.split("(\\s+)");
				if(tokens.length>=2)
				{
					try
					{
						return Float.parseFloat(tokens[1])/1048576;
					}
					catch(NumberFormatException e){}
				}
			}
	
		reader.close();
		input.close();
		p.destroy();
		
	} catch (CommandExecutionException e) {
		e.printStackTrace();
		
	} catch (IOException e) {
		e.printStackTrace();
	}
	return 0;
	}
	
	
	private int getCPUFied(String token)
	{
		String[] cpu_fields = {"model name","cpu MHz","cache size"};
		
		for(int i=0;i<cpu_fields.length;i++)
		{
			if(token.contains(cpu_fields[i])) return i;
		}
		return -1;
	}
	
	private int getMICFied(String token)
	{
		String[] mic_fields = {"Total No of Active Cores","Frequency","Die Temp","GDDR Size"};
		
		for(int i=0;i<mic_fields.length;i++)
		{
			if(token.trim().equals(mic_fields[i])) return i;
		}
		return -1;
	}
}
