package com.evterio.presentation;

import com.evterio.infrastructure.Factories;
import com.evterio.model.Host;
import com.evterio.model.NodeClass;
import com.evterio.persistence.dao.HostDAO;
import com.evterio.persistence.exception.EntityExistsException;
import com.evterio.persistence.exception.PersistenceException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;

import org.primefaces.extensions.component.gchart.model.GChartModel;
import org.primefaces.extensions.component.gchart.model.GChartModelBuilder;
import org.primefaces.extensions.component.gchart.model.GChartType;
import org.primefaces.model.DualListModel;

/**
 *
 * This ManagedBean is attached to the node classes page and handles all the actions that can be made to NodeClass entities. Among them:
 * 
 *  - View the list of node classes
 * 
 *  - Data graphing and plotting for node classes.
 * 
 *  - Get the list of nodes belonging to each class
 * 
 *  - Create a new node class and assign some nodes to it
 * 
 *  - Edit/update the information of an existing node class
 * 
 *  - Delete node classes that are no longer needed
 * 
 */
@ManagedBean(name = "nodeClassesBean")
@SessionScoped
public class NodeClassesBean {
    
    //List of node classes
    private List<NodeClass> nodeClasses;
    
    //List of filtered node classes
    private List<NodeClass> filteredNodeClasses;
    
    //Node class container for the new node class creation
    private NodeClass newNodeClass;
    
    //Dual list model to hold the new node class hosts
    private DualListModel<String> newNodeClassHosts;
    
    //Node class container to edit a node class information
    private NodeClass editNodeClass;
    
    //Dual list model to hold node class hosts when editing a class
    private DualListModel<String> editNodeClassHosts;
    
    //List with hosts assigned to a certain node class when editing it
    private List<String> targetHosts;
    
    //Chart model to create pie chart
    private GChartModel hostPieModel;
    private GChartModel powerPieModel;
    
    /**
     * The picker for a new class is built here, so the session bean has a source list before the
     * page first renders.
     */
    public NodeClassesBean()throws RuntimeException, PersistenceException {
        resetNewNodeClass();
    }
    
    /**
     * 
     * Data gathering and models loading.
     * 
     * @return null in case of success, "error" in case of RuntimeException
     */
    public String loadNodeClasses()
    {   
        try {
            // This replaces the list that resetNewNodeClass and setEditNodeClass load lazily when
            // it is still null.
            nodeClasses = Factories.persistence.createNodeClassDAO().findAll();
            loadChartsModels();
            // The new-class picker is rebuilt from the classes just read, so a host that a save,
            // update or delete gave a class or freed leaves or joins the picker's source list.
            resetNewNodeClass();
        }
        catch (RuntimeException e) {
            return "error";
        }
        catch (PersistenceException pe) {
            Logger.getLogger(NodeClassesBean.class.getName()).log(Level.SEVERE, null, pe);
        }
        
        return null;
    }

    /**
     * Graph model loading.
     */
    private void loadChartsModels()throws RuntimeException, PersistenceException
    {

        // Both charts are rebuilt from scratch on each load, so old rows never pile up across
        // reloads.
        GChartModelBuilder hostPieModelBuilder = new GChartModelBuilder();
        hostPieModelBuilder.setChartType(GChartType.PIE);
        hostPieModelBuilder.addColumns("Class", "Number of hosts");
        
        GChartModelBuilder powerPieModelBuilder = new GChartModelBuilder();
        powerPieModelBuilder.setChartType(GChartType.PIE);
        powerPieModelBuilder.addColumns("Range", "Number of hosts");
        
        HostDAO dao = Factories.persistence.createHostDAO();
        int totalCount = 0;
        int powerCountOver500 = 0;
        int powerCount500 = 0;
        int powerCount400 = 0;
        int powerCount300 = 0;
        int powerCount200 = 0;
        int powerCount100 = 0;
        for(NodeClass nodeClass: nodeClasses)
        {
            // An empty picture or the unchanged "<picture URL>" text both get the bundled
            // placeholder image. Only the in-memory copy is changed here; nothing is written back
            // to storage.
            if(nodeClass.getPic().equals("") || nodeClass.getPic().equals("<picture URL>"))
                nodeClass.setPic("/images/no_available_image.jpg");
            try 
            {
                // Only the size of the name list is used. A failed lookup is logged, and the loop
                // moves on to the next class without adding a row for this one.
                int hostsCount = dao.findNamesByNodeClass(nodeClass.getName()).size();
                hostPieModelBuilder.addRow(nodeClass.getName(), hostsCount);
                totalCount += hostsCount;
            }
            catch(RuntimeException e) {
                Logger.getLogger(NodeClassesBean.class.getName()).log(Level.SEVERE, null, e);    
            }
            catch(PersistenceException e) {
                Logger.getLogger(NodeClassesBean.class.getName()).log(Level.SEVERE, null, e);    
            }
            
            // The buckets are upper-inclusive, so 100 W falls in "Up to 100" and 100.5 W in "(100
            // - 200]". Zero or negative values also land in the first bucket. The bucket is chosen
            // even when the host count above failed, so this chart can list a class the host chart
            // left out.
            if (nodeClass.getServerOperatingHighPowerConsumption() <= 100)
                powerCount100++;
            else if (nodeClass.getServerOperatingHighPowerConsumption() > 100 && nodeClass.getServerOperatingHighPowerConsumption() <= 200)
                powerCount200++;
            else if (nodeClass.getServerOperatingHighPowerConsumption() > 200 && nodeClass.getServerOperatingHighPowerConsumption() <= 300)
                powerCount300++;
            else if (nodeClass.getServerOperatingHighPowerConsumption() > 300 && nodeClass.getServerOperatingHighPowerConsumption() <= 400)
                powerCount400++;
            else if (nodeClass.getServerOperatingHighPowerConsumption() > 400 && nodeClass.getServerOperatingHighPowerConsumption() <= 500)
                powerCount500++;
            else if (nodeClass.getServerOperatingHighPowerConsumption() > 500)
                powerCountOver500++;
            
        }            
        
        // Hosts outside every class fill the remaining slice. With 10 host IDs and classes holding
        // 3 and 4 hosts, this row gets 10 - 7 = 3. A class whose host lookup failed adds nothing
        // to totalCount, so its hosts are counted here instead.
        hostPieModelBuilder.addRow("Unspecified class", dao.findAllIDs().size()-totalCount);

        // The host chart and the power chart share the same styling options, so they look alike on
        // the page.
        hostPieModelBuilder.addOption("pieHole", "0.4");
        hostPieModelBuilder.addOption("backgroundColor.fill", "transparent");
        hostPieModelBuilder.addOption("backgroundColor", "transparent");
        hostPieModelBuilder.addOption("theme", "material");
        hostPieModelBuilder.addOption("fontName", "sans-serif");
        
        
        
        powerPieModelBuilder.addRow("Up to 100 Watts", powerCount100);
        powerPieModelBuilder.addRow("(100 - 200] Watts", powerCount200);
        powerPieModelBuilder.addRow("(200 - 300] Watts", powerCount300);
        powerPieModelBuilder.addRow("(300 - 400] Watts", powerCount400);
        powerPieModelBuilder.addRow("(400 - 500] Watts", powerCount500);
        powerPieModelBuilder.addRow("More than 500 Watts", powerCountOver500);

        
        powerPieModelBuilder.addOption("pieHole", "0.4");
        powerPieModelBuilder.addOption("backgroundColor.fill", "transparent");
        powerPieModelBuilder.addOption("backgroundColor", "transparent");
        powerPieModelBuilder.addOption("theme", "material");
        powerPieModelBuilder.addOption("fontName", "sans-serif");

        hostPieModel = hostPieModelBuilder.build();
        powerPieModel = powerPieModelBuilder.build();
    }
       
    /**
     * This function obtains a string with the list of nodes belonging to certain class.
     * 
     * @param nc the node class.
     * @return the list of nodes belonging to a certain class as a string.
     */
    public String getNodesListString(NodeClass nc){
        
        HostDAO dao = Factories.persistence.createHostDAO();
        // Each name is followed by ", ". The last two characters are cut off below, so "a, b, "
        // becomes "a, b". If there are no hosts or the lookup fails, the result is an empty
        // string.
        String ret = "";
        
        try
        {
            List<String> listRet = dao.findNamesByNodeClass(nc.getName());
            for ( String item : listRet)
                ret = ret + item + ", ";
        } catch (RuntimeException e) {
            Logger.getLogger(NodeClassesBean.class.getName()).log(Level.SEVERE, null, e);    
        }
        catch(PersistenceException e) {
            Logger.getLogger(NodeClassesBean.class.getName()).log(Level.SEVERE, null, e);    
        }
        
        if(ret.length() > 0) 
            return ret.substring(0, ret.length() - 2);
        return ret;
    }
    
    /**
     * This function validates that the class name is correct, that it's specified and that there's no
     * class with the same name present in database.
     * 
     * @param context The current faces context
     * @param component The component to validate (in this page it is the name of the class)
     * @param value The value of the component to validate (in this page it is the name of the class)
     */
    public void validateName(FacesContext context, UIComponent component, Object value) throws ValidatorException, RuntimeException, PersistenceException{
        String name = (String)value;
        // A name made only of spaces is not empty, so it passes this check.
        if (name == null || name.equals("")) 
        { 
            throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, "The class name must be specified", "")); 
        }
        else if( Factories.persistence.createNodeClassDAO().find(name) != null) 
        {
            throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, "A class with that name already exists", "")); 
        }
    }
    
    /**
     * This function validates that the power consumption of the class is correct and contains a positive  value.
     * 
     * @param context The current faces context
     * @param component The component to validate (in this page it is the power consumption)
     * @param value The value of the component to validate (in this page it is the power consumption)
     */
    public void validatePowerConsumption(FacesContext context, UIComponent component, Object value) throws ValidatorException {
        try
        {
            // The cast expects the converter to have produced a Float already. A value of another
            // type raises ClassCastException, which is not caught by the NumberFormatException
            // handler.
            Float powerConsumption = (Float)value;
            if(powerConsumption == null) 
                throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, "The power consumption must be specified", ""));
            // Zero is rejected as well as negatives, because the value must be strictly positive.
            if(powerConsumption <= 0) 
                throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, "The power consumption must be a positive number", "")); 
        }
        catch(NumberFormatException nfe) 
        {
            throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, "The power consumption must be a number", "")); 
        }
    }
    
    /**
     * This function validates that the FLOPS value of the class is correct and contains a positive  value.
     * 
     * @param context The current faces context
     * @param component The component to validate (in this page it is the FLOPS value)
     * @param value The value of the component to validate (in this page it is the FLOPS value)
     */
    public void validateFLOPS(FacesContext context, UIComponent component, Object value) throws ValidatorException {
        try
        {
            // Like the power check, this assumes a Double value, and it rejects zero.
            Double FLOPS = (Double)value;
            if(FLOPS == null) 
                throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, "The FLOPS value must be specified", ""));
            if(FLOPS <= 0) 
                throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, "The FLOPS value must be a positive number", "")); 
        }
        catch(NumberFormatException nfe) 
        {
            throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, "The FLOPS value must be a number", "")); 
        }
    }

    /**
     * 
     * This function saves a new node class and assigns the selected hosts to it.
     * 
     * @return null in case of success, "error" in case of RuntimeException, null in case of EntityExistsException, null in case of PersistenceException
     */
    public String saveNewNodeClass()
    {
        try
        {       
            //Values not specified (zero or negative) take the default values of a new NodeClass

            NodeClass ndefault = new NodeClass();

            // Zero or negative means "not entered". In that case the field takes the value a fresh
            // NodeClass starts with. Each field is checked on its own.
            if(newNodeClass.getPerformance_index() <= 0)
                newNodeClass.setPerformance_index(ndefault.getPerformance_index());
            if(newNodeClass.getUseful_life_percentage() <= 0)
                newNodeClass.setUseful_life_percentage(ndefault.getUseful_life_percentage());
            
            if(newNodeClass.getServerBaseAFR() <= 0)
                newNodeClass.setServerBaseAFR(ndefault.getServerBaseAFR());
            if(newNodeClass.getAvg_CPU_temp_before() <= 0)
                newNodeClass.setAvg_CPU_temp_before(ndefault.getAvg_CPU_temp_before());
            if(newNodeClass.getAvg_CPU_temp_after() <= 0)
                newNodeClass.setAvg_CPU_temp_after(ndefault.getAvg_CPU_temp_after());
            if(newNodeClass.getPeak_CPU_temp() <= 0)
                newNodeClass.setPeak_CPU_temp(ndefault.getPeak_CPU_temp());
            
            if(newNodeClass.getHddBaseAFR() <= 0)
                newNodeClass.setHddBaseAFR(ndefault.getHddBaseAFR());
            if(newNodeClass.getHddBaseStartStopFreq() <= 0)
                newNodeClass.setHddBaseStartStopFreq(ndefault.getHddBaseStartStopFreq());
            if(newNodeClass.getNumber_hdd() <= 0)
                newNodeClass.setNumber_hdd(ndefault.getNumber_hdd());

            if(newNodeClass.getServerManufacturingCostEnergy_kWh() <= 0)
                newNodeClass.setServerManufacturingCostEnergy_kWh(ndefault.getServerManufacturingCostEnergy_kWh());
            if(newNodeClass.getServerManufacturingCostKgCO2() <= 0)
                newNodeClass.setServerManufacturingCostKgCO2(ndefault.getServerManufacturingCostKgCO2());
            if(newNodeClass.getServerManufacturingCostEuros() <= 0)
                newNodeClass.setServerManufacturingCostEuros(ndefault.getServerManufacturingCostEuros());
            if(newNodeClass.getHddManufacturingCostEnergy_kWh() <= 0)
                newNodeClass.setHddManufacturingCostEnergy_kWh(ndefault.getHddManufacturingCostEnergy_kWh());
            if(newNodeClass.getHddManufacturingCostKgCO2() <= 0)
                newNodeClass.setHddManufacturingCostKgCO2(ndefault.getHddManufacturingCostKgCO2());
            if(newNodeClass.getHddManufacturingCostEuros() <= 0)
                newNodeClass.setHddManufacturingCostEuros(ndefault.getHddManufacturingCostEuros());

            if(newNodeClass.getServerOperatingHighPowerConsumption() <= 0)
                newNodeClass.setServerOperatingHighPowerConsumption(ndefault.getServerOperatingHighPowerConsumption());
            if(newNodeClass.getServerOperatingLowPowerConsumption() <= 0)
                newNodeClass.setServerOperatingLowPowerConsumption(ndefault.getServerOperatingLowPowerConsumption());
            if(newNodeClass.getServerOperatingKWattCostEuros() <= 0)
                newNodeClass.setServerOperatingKWattCostEuros(ndefault.getServerOperatingKWattCostEuros());
            if(newNodeClass.getServerOperatingKWattCostKgCO2() <= 0)
                newNodeClass.setServerOperatingKWattCostKgCO2(ndefault.getServerOperatingKWattCostKgCO2());
            
            
            // The class must exist before hosts can point to it. If create fails, no host is
            // reassigned and the form is not reset.
            Factories.persistence.createNodeClassDAO().create(newNodeClass);
            
            //Select hosts assignation
            HostDAO dao = Factories.persistence.createHostDAO();
            boolean failed = false;
            for(String hostname: newNodeClassHosts.getTarget())
            {
                Host aux = new Host(hostname);
                aux.setNodeClass(newNodeClass);
                try{
                    // A host that fails to update is logged and reported below, and the rest
                    // continue. That can leave the hosts only partly assigned.
                    dao.updateNodeClass(aux);
                }catch(RuntimeException e){
                    Logger.getLogger(NodeClassesBean.class.getName()).log(Level.SEVERE, null, e);
                    failed = true;
                }
            }

            // Resetting after a save rebuilds the picker. Hosts assigned just now are gone from
            // the source list, as long as nodeClasses already contains the new class.
            nodeClasses = null;
            resetNewNodeClass();
            if (failed)
                return "error";
            return null;
        }
        catch (RuntimeException e) {
            Logger.getLogger(NodeClassesBean.class.getName()).log(Level.SEVERE, null, e);
            return "error";
        }
        catch(EntityExistsException e) {
            Logger.getLogger(NodeClassesBean.class.getName()).log(Level.SEVERE, null, e);    
        }
        catch(PersistenceException e) {
            Logger.getLogger(NodeClassesBean.class.getName()).log(Level.SEVERE, null, e);    
        }
        
        return null;
    }

    /**
     *
     * This function updates a node class.
     * 
     * @return null in case of success, "error" in case of RuntimeException, null in case of PersistenceException
     */
    public String updateNodeClass()
    {
        try
        {
            // The class record is saved before any host changes. A host failure does not roll it
            // back.
            Factories.persistence.createNodeClassDAO().update(editNodeClass);
        
          //Select hosts assignation
            HostDAO dao = Factories.persistence.createHostDAO();
            boolean failed = false;
            // After this, targetHosts holds only the hosts that were deselected in the picker.
            // These get their class cleared below. Hosts still selected are reassigned to the
            // edited class.
            targetHosts.removeAll(editNodeClassHosts.getTarget());
            for(String hostname: editNodeClassHosts.getTarget())
            {
                Host aux = new Host(hostname);
                aux.setNodeClass(editNodeClass);
                try{
                    dao.updateNodeClass(aux);
                }catch(RuntimeException e){
                    Logger.getLogger(NodeClassesBean.class.getName()).log(Level.SEVERE, null, e);
                    failed = true;
                }
            }
            for(String hostname: targetHosts)
            {
                Host aux = new Host(hostname);
                aux.setNodeClass(null);
                try{
                    dao.updateNodeClass(aux);
                }catch(RuntimeException e){
                    Logger.getLogger(NodeClassesBean.class.getName()).log(Level.SEVERE, null, e);
                    failed = true;
                }
            }

            // Clearing these ends the edit session. A second update without calling
            // setEditNodeClass again would fail with a NullPointerException on targetHosts.
            editNodeClass = null;
            targetHosts = null;           
            if (failed)
                return "error";
            return null;
        }
        catch (RuntimeException e) {
            Logger.getLogger(NodeClassesBean.class.getName()).log(Level.SEVERE, null, e);
            return "error";
        }
        catch(PersistenceException e) {
            Logger.getLogger(NodeClassesBean.class.getName()).log(Level.SEVERE, null, e);    
        }
        return null;
    }

    /**
     * 
     * Delete a node class
     * 
     * @param name the name of the class to delete
     * @return null in case of success, "error" in case of RuntimeException.
     */
    public String deleteNodeClass(String name)
    {
        try
        {
            // The charts and list are not refreshed here. The page has to call loadNodeClasses
            // again to show the change.
            Factories.persistence.createNodeClassDAO().delete(name);
        }
        catch (RuntimeException e) {
            Logger.getLogger(NodeClassesBean.class.getName()).log(Level.SEVERE, null, e);
            return "error";
        }
        catch(PersistenceException e) {
            Logger.getLogger(NodeClassesBean.class.getName()).log(Level.SEVERE, null, e);    
        }
        return null;
    }
    
    public void clearEditNodeClass()
    {
        editNodeClass = null;
    }
    
    private void resetNewNodeClass()throws RuntimeException, PersistenceException
    {
        newNodeClass = new NodeClass();
        //Host sources for PickList
        
        //All nodes that are not included in any class
        List<String> hostsSource = Factories.persistence.createHostDAO().findAllIDs();
        List<String> hostsTarget = new ArrayList<>();
        // The constructor runs before any load, so the class list is fetched here if it has not
        // been loaded yet.
        if(nodeClasses == null)
            nodeClasses = Factories.persistence.createNodeClassDAO().findAll();
        
        HostDAO dao = Factories.persistence.createHostDAO();
        // The first lookup's returned list is reused as the accumulator, and later lists are
        // appended to it.
        List<String> listRet = null;
        try
        {
            for(NodeClass nodeClass: nodeClasses)
            {
                if (listRet == null) {
                    listRet = dao.findNamesByNodeClass(nodeClass.getName());
                }
                else{
                    listRet.addAll(dao.findNamesByNodeClass(nodeClass.getName()));
                }
            }
        } catch (RuntimeException e) {
            Logger.getLogger(NodeClassesBean.class.getName()).log(Level.SEVERE, null, e);    
        }
        catch(PersistenceException e) {
            Logger.getLogger(NodeClassesBean.class.getName()).log(Level.SEVERE, null, e);    
        }
        
        // If no classes exist or the lookups fail, every host stays available.
        if (listRet != null)
            hostsSource.removeAll(listRet);
        
        Collections.sort(hostsSource);
        Collections.sort(hostsTarget);
        newNodeClassHosts = new DualListModel<>(hostsSource, hostsTarget);
    }
    
    public List<NodeClass> getNodeClasses() {
        return nodeClasses;
    }

    public List<NodeClass> getFilteredNodeClasses() {
        return filteredNodeClasses;
    }

    public void setFilteredNodeClasses(List<NodeClass> filteredNodeClasses) {
        this.filteredNodeClasses = filteredNodeClasses;
    }

    public NodeClass getNewNodeClass() {
        return newNodeClass;
    }

    public void setNewNodeClass(NodeClass newNodeClass) {
        this.newNodeClass = newNodeClass;     
    }

    public NodeClass getEditNodeClass() {
        return editNodeClass;
    }

    public void setEditNodeClass(NodeClass editNodeClass) throws RuntimeException, PersistenceException{
        this.editNodeClass = editNodeClass;
        
        //Load all nodes belonging to the node class
        HostDAO dao = Factories.persistence.createHostDAO();
        // Hosts of the edited class go on the target side. They are also removed from the source,
        // since they belong to a class.
        targetHosts = dao.findNamesByNodeClass(editNodeClass.getName());
        List<String> hostsSource = dao.findAllIDs();
        List<String> hostsTarget = new ArrayList<>(targetHosts);
        hostsSource.removeAll(hostsTarget);
        
        if(nodeClasses == null)
            nodeClasses = Factories.persistence.createNodeClassDAO().findAll();
        
        List<String> listRet = null;
        try
        {
            for(NodeClass nodeClass: nodeClasses)
            {
                if (listRet == null) {
                    listRet = dao.findNamesByNodeClass(nodeClass.getName());
                }
                else{
                    listRet.addAll(dao.findNamesByNodeClass(nodeClass.getName()));
                }
            }
        } catch (RuntimeException e) {
            Logger.getLogger(NodeClassesBean.class.getName()).log(Level.SEVERE, null, e);    
        }
        catch(PersistenceException e) {
            Logger.getLogger(NodeClassesBean.class.getName()).log(Level.SEVERE, null, e);    
        }
        // This removes hosts of every class, including the edited one, so the source side shows
        // only unassigned hosts.
        if (listRet != null)
            hostsSource.removeAll(listRet);
        
        Collections.sort(hostsSource);
        Collections.sort(hostsTarget);
        editNodeClassHosts = new DualListModel<>(hostsSource, hostsTarget);
    }
    
    public DualListModel<String> getNewNodeClassHosts() {
        return newNodeClassHosts;
    }

    public void setNewNodeClassHosts(DualListModel<String> newNodeClassHosts) {
        this.newNodeClassHosts = newNodeClassHosts;
    }

    public DualListModel<String> getEditNodeClassHosts() {
        return editNodeClassHosts;
    }

    public void setEditNodeClassHosts(DualListModel<String> editNodeClassHosts) {
        this.editNodeClassHosts = editNodeClassHosts;
    }

    public GChartModel getHostPieModel() {
        return hostPieModel;
    }

    public GChartModel getPowerPieModel() {
        return powerPieModel;
    }

    public void setHostPieModel(GChartModel hostPieModel) {
        this.hostPieModel = hostPieModel;
    }

    public void setPowerPieModel(GChartModel powerPieModel) {
        this.powerPieModel = powerPieModel;
    }

}
