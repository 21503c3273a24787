// Stand-in for NeoForge's IEnergyStorage (the energy capability).
package net.neoforged.neoforge.energy;

public interface IEnergyStorage {
    /** Returns how much was (or, when simulating, would be) received. */
    int receiveEnergy(int toReceive, boolean simulate);

    int extractEnergy(int toExtract, boolean simulate);

    int getEnergyStored();

    int getMaxEnergyStored();

    boolean canExtract();

    boolean canReceive();
}
