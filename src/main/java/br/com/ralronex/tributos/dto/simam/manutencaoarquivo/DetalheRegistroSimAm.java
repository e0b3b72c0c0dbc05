package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

/**
 * Interface marcadora para os detalhes de registro do SIM-AM.
 */
public interface DetalheRegistroSimAm { 

}
