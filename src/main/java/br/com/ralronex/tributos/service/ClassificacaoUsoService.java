/*
 * Spring service exposing the inherited CrudService operations for ClassificacaoUso entities with
 * Long ids, adding no logic.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ClassificacaoUso;

import org.springframework.stereotype.Service;

@Service
public class ClassificacaoUsoService extends CrudService<ClassificacaoUso, Long> {
}
