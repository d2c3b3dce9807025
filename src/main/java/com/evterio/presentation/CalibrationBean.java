/*
 * Measures how fast this machine multiplies two 1000×1000 random matrices, then prints that figure
 * next to a map of host names to random values. calibrate builds the inputs and reads every host
 * through the persistence factory. It then hands the matrices to calibrateHost, which times
 * repeated calls of matMult and turns the trimmed total time into milliseconds per floating-point
 * operation.
 */
package com.evterio.presentation;

import com.evterio.infrastructure.Factories;
import com.evterio.model.Host;
import com.evterio.persistence.exception.PersistenceException;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;

@ManagedBean(name="calibrationBean")
@SessionScoped
public class CalibrationBean {	
    
    public void calibrate(){
        System.out.println("Calibrate");
        int tam=1000;
        // Square matrices are stored flat in row-major order, so element (i,j) sits at i*tam+j,
        // and tam=1000 gives one million doubles per array.
        double A[]=new double[tam*tam];
        double B[]=new double[tam*tam];
        Random r=new Random();
        for (int i=0;i<(tam*tam);i++){
            A[i]=r.nextDouble();
            B[i]=r.nextDouble();
        }
        
        int rep=10;
        HashMap<String, Double> hostsSpeed;
        try {
            List<Host> hosts=Factories.persistence.createHostDAO().findAll();
            hostsSpeed=new HashMap<String, Double>();
            for (Host host:hosts){                
                // Each host gets a random value in [0,1); it is only printed and is not derived
                // from the measurement.
                hostsSpeed.put(host.getName(),r.nextDouble());
            }
            // rep must be above 2, because calibrateHost discards two runs and divides by the work
            // of rep-2 runs.
            double ret[]=calibrateHost(A,B,tam,rep);
            System.out.println("speed: "+ret[0]);
            System.out.println(hostsSpeed);
        } catch (RuntimeException ex) {
            Logger.getLogger(CalibrationBean.class.getName()).log(Level.SEVERE, null, ex);
        } catch (PersistenceException ex) {
            Logger.getLogger(CalibrationBean.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
    /**
     * Returns {milliseconds per floating-point operation, sum of the Frobenius norms of every
     * product}; one untimed multiplication runs before the rep timed ones. Example: n=1000, rep=10
     * gives 2*10^9*8=1.6e10 operations, so a trimmed total of 16000 ms yields 1e-6, and a smaller
     * value means a faster host. With rep of 2 or less the divisor is zero or negative.
     */
    public double[] calibrateHost(double[]A, double[]B, int n, int rep){
        double nSum=0;
        //warm up        
        double C[]=matMult(A,B,n);
        double norm=0;
        for (int c=0;c<(n*n);c++){norm=norm+Math.pow(C[c], 2);}
        norm=Math.sqrt(norm);
        nSum=nSum+norm;
        double Tmax=0.0;
        double Tmin=Double.MAX_VALUE;
        double Ttotal=0.0;
        for (int i=0;i<rep;i++){            
            long t1=System.currentTimeMillis();
            C=matMult(A,B,n);
            long t2=System.currentTimeMillis();
            norm=0;
            for (int c=0;c<(n*n);c++){norm=norm+Math.pow(C[c], 2);}
            norm=Math.sqrt(norm);
            nSum=nSum+norm;
            if (Tmax<(t2-t1)){Tmax=(t2-t1);}
            if (Tmin>(t2-t1)){Tmin=(t2-t1);}
            Ttotal=Ttotal+(double)(t2-t1);
        }
        // the fastest and slowest runs are discarded
        Ttotal=Ttotal-Tmax-Tmin;
        double flops=2*Math.pow(n, 3)*(rep-2);
        double speed=Ttotal/flops;
        double ret[]=new double[2];
        ret[0]=speed;
        ret[1]=nSum;
        return ret;
    }
    
    /**
     * Multiplies A by the transpose of B: C[i][j] is the dot product of row i of A and row j of B,
     * so both inner reads walk memory contiguously, with n^3 multiply-adds in all.
     */
    private double[] matMult(double[] A, double[] B, int n){
        double C[]=new double[n*n];
        for (int i=0;i<n;i++){
            int in=i*n;
            for (int j=0;j<n;j++){
                int jn=j*n;
                double tmp=0.0;
                for (int r=0;r<n;r++){
                    tmp=tmp+A[in+r]*B[jn+r];
                }
                C[in+j]=tmp;
            }
        }
        return C;
    }
    
    
    
    
    
}
