/*
 * Groups the company, bill values and payment info objects beside a plain status string into one
 * payload.
 */
package br.com.ralronex.tributos.dto.integracaobranef.webhook;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class BranefBillPaymentWebhookPayloadDTO {
    private BranefBillCompanyPayloadDTO company;
    private BranefBillValuesPayloadDTO billValues;
    private String status;
    private BranefBillPaymentInfoPayloadDTO paymentInfo;
}
