/*
 * Spring service exposing the inherited CrudService operations for ClassificacaoEdificacao with
 * Long ids, adding no logic.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ClassificacaoEdificacao;

import org.springframework.stereotype.Service;

@Service
public class ClassificacaoEdificacaoService extends CrudService<ClassificacaoEdificacao, Long> {
}
