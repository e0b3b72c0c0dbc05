/*
 * Spring service that exposes the inherited generic CRUD operations for Modelo.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Modelo;

import org.springframework.stereotype.Service;

@Service
public class ModeloService extends CrudService<Modelo, Long> {
 

}
