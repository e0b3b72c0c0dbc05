/*
 * Contract for listing the active modules as ModuloDTO objects.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.dto.ModuloDTO;

import java.util.List;

public interface ModuloService {

    List<ModuloDTO> findAllAtivos();

}
