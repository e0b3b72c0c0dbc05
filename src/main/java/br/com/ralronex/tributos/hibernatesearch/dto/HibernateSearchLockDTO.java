/*
 * Turns a HibernateSearchLock entity into a flat view for output. The tipo and status enums become
 * their description strings, and the status name is kept as well. Lombok generates the private
 * fields, getters, setters, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.hibernatesearch.dto;

import br.com.ralronex.tributos.domain.hibernatesearch.HibernateSearchLock;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor
@Data
public class HibernateSearchLockDTO {

    UUID id;
    String tipoDescricao;
    LocalDateTime dataInicio;
    LocalDateTime dataFim;
    String status;
    String statusDescricao;
    Long totalRegistros;
    Long totalProcessados;
    String mensagemErro;

    /**
     * Copies each value straight across. The lock, its tipo and its status must be non-null,
     * because getDescricao and name are called on them without checks.
     */
    public static HibernateSearchLockDTO of(HibernateSearchLock lock) {
        HibernateSearchLockDTO dto = new HibernateSearchLockDTO();
        dto.id = lock.getId();
        dto.tipoDescricao = lock.getTipo().getDescricao();
        dto.dataInicio = lock.getDataInicio();
        dto.dataFim = lock.getDataFim();
        // status holds the enum constant name, kept separate from the readable text placed in
        // statusDescricao.
        dto.status = lock.getStatus().name();
        dto.statusDescricao = lock.getStatus().getDescricao();
        dto.totalRegistros = lock.getTotalRegistros();
        dto.totalProcessados = lock.getTotalProcessados();
        dto.mensagemErro = lock.getMensagemErro();
        return dto;
    }
}
