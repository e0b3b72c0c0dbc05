/*
 * Spring service that exposes the inherited generic CRUD operations for ModeloArquivo.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ModeloArquivo;

import org.springframework.stereotype.Service;

@Service
public class ModeloArquivoService extends CrudService<ModeloArquivo, Long>{

}
