/*
 * Spring service exposing the inherited CrudService operations for ClassificacaoMobiliario with
 * Long ids, adding no logic.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ClassificacaoMobiliario;

import org.springframework.stereotype.Service;

@Service
public class ClassificacaoMobiliarioService extends CrudService<ClassificacaoMobiliario, Long> {
}
