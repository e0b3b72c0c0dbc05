/*
 * Read-only holder that pairs a recipient id with its communicant, exposed through
 * ProcessRecipientIntf, with a generated toString for logging; it is built through the builder or
 * the constructors.
 */
package br.com.ralronex.processodigital.dto;

import br.com.ralronex.processodigital.dto.intf.ProcessRecipientIntf;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@Builder
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class ProcessRecipientDTO implements ProcessRecipientIntf {
    private UUID id;
    private ProcessComunicantDTO processCommunicant;
}
