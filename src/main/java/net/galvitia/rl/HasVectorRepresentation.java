package net.galvitia.rl;

/**
 * A state can offer its features in binary or real-valued form.
 */
public interface HasVectorRepresentation
{
	/**
	 * @return returns a vector (rank 1 matrix) of the BINARY features
	 * representing the state
	 */
	public int[] binaryRepresentation();

	/**
	 * @return returns a vector (rank 1 matrix) of the DOUBLE features
	 * representing the state
	 */
	public double[] doubleRepresentation();
}
